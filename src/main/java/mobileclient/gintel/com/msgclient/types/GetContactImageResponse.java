/*
 * Reply carrying one ContactImage beside the inherited code; getContactImage gives null until
 * setContactImage stores one.
 */
package mobileclient.gintel.com.msgclient.types;

import mobileclient.gintel.com.model.directory.ContactImage;

public class GetContactImageResponse extends Response {

    protected ContactImage contactImage;

    public ContactImage getContactImage() {
        return contactImage;
    }

    public void setContactImage(ContactImage contactImage) {
        this.contactImage = contactImage;
    }
}
