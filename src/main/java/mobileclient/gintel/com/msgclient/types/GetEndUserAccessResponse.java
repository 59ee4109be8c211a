/*
 * Reply listing EndUserAccess items; if no list was set, the getter creates an empty ArrayList and
 * keeps it, so later reads and additions all use that same list.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.directory.EndUserAccess;

public class GetEndUserAccessResponse extends Response {

    protected List<EndUserAccess> endUserAccessList;

    public List<EndUserAccess> getEndUserAccessList() {
        if (endUserAccessList == null) {
            endUserAccessList = new ArrayList<EndUserAccess>();
        }
        return endUserAccessList;
    }

    public void setEndUserAccessList(List<EndUserAccess> endUserAccessList) {
        this.endUserAccessList = endUserAccessList;
    }
}
