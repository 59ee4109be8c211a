/*
 * Reply with no fields of its own; only the inherited code is carried.
 */
package mobileclient.gintel.com.msgclient.types;

public class SendEmailResponse extends Response {
}
