/*
 * Reply listing EndUser contacts; when no list was set, getContactList creates and keeps an empty
 * ArrayList instead of returning null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.directory.EndUser;

public class GetContactsResponse extends Response {

    protected List<EndUser> contactList;

    public List<EndUser> getContactList() {
        if (contactList == null) {
            contactList = new ArrayList<EndUser>();
        }
        return contactList;
    }

    public void setContactList(List<EndUser> contactList) {
        this.contactList = contactList;
    }
}
