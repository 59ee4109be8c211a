/*
 * Reply listing ListEntry items; when the list was never set, getEntries creates an empty
 * ArrayList and stores it, so it never returns null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.namevalue.ListEntry;

public class GetNameValueListResponse extends Response {

    protected List<ListEntry> entries;

    public List<ListEntry> getEntries() {
        if (entries == null) {
            entries = new ArrayList<ListEntry>();
        }
        return entries;
    }

    public void setEntries(List<ListEntry> entries) {
        this.entries = entries;
    }
}
