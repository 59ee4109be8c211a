/*
 * Wraps one base64 image string; MSGClient.setContactImage sends it as the PUT body, so the JSON
 * carries a single base64image property.
 */
package mobileclient.gintel.com.model.directory;

public class ContactImage {

    protected String base64image;

    public ContactImage() {

    }

    public ContactImage(String base64image) {
        this.base64image = base64image;
    }

    public String getBase64image() {
        return base64image;
    }

    public void setBase64image(String base64image) {
        this.base64image = base64image;
    }
}
