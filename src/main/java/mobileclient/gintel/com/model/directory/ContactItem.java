/*
 * Wraps a directory entry as a type code plus an untyped payload, both fixed at construction. The
 * constants name the codes, but the constructor accepts any int.
 */
package mobileclient.gintel.com.model.directory;

import java.io.Serializable;

public class ContactItem implements Serializable {

    public static final int END_USER = 0;
    public static final int SERVICE_NUMBER = 1;
    public static final int SEARCH_RESULT = 2;
    public static final int SECTION_ITEM = 3;

    private int contactType;
    /**
     * Serialization succeeds only if this payload is Serializable.
     */
    private Object contactObject;

    public ContactItem(int contactType, Object contactObject) {
        this.contactType = contactType;
        this.contactObject = contactObject;
    }

    public int getContactType() {
        return contactType;
    }

    public Object getContactObject() {
        return contactObject;
    }
}
