/*
 * Reply listing SyncMember items; getMembers replaces a missing list with a stored empty
 * ArrayList, so it never returns null to callers.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.synchronization.SyncMember;

public class GetSyncMembersResponse extends Response {

    protected List<SyncMember> members;

    public List<SyncMember> getMembers() {
        if (members == null) {
            members = new ArrayList<SyncMember>();
        }
        return members;
    }

    public void setMembers(List<SyncMember> members) {
        this.members = members;
    }
}
