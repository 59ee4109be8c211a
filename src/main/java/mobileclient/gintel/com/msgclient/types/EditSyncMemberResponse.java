/*
 * Reply with no fields of its own, so only the inherited code is read.
 */
package mobileclient.gintel.com.msgclient.types;

public class EditSyncMemberResponse extends Response {
}
