/*
 * Reply with no fields beyond the inherited code, which is all it carries.
 */
package mobileclient.gintel.com.msgclient.types;

public class SendSMSResponse extends Response {
}
