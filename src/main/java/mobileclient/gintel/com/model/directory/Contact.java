/*
 * Abstract Serializable base for directory contacts, with identity, name, company, number, email
 * and postal fields behind plain getters and setters, plus an optional in-memory picture. Where
 * the organization is kept is left to subclasses through the abstract getOrganization and
 * setOrganization pair, which the three-argument constructor already calls.
 */
package mobileclient.gintel.com.model.directory;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds no organization field: EndUser declares one, and Gson refuses two fields of one name.
 * contactPic is transient, so it is neither sent to the server nor kept when serialized.
 */
public abstract class Contact implements Serializable {

    /**
     * Primitive int, so a contact built without setId reports 0.
     */
    protected int id;
    protected String cn;
    protected String firstName;
    protected String lastName;
    protected String company;
    protected String fullNumber;
    protected String email;
    protected String address;
    protected String zip;
    protected String city;
    protected transient Bitmap contactPic;

    /**
     * Subclass constructors with no explicit super call land here, leaving every reference field
     * null and id at 0.
     */
    public Contact() {

    }

    public Contact(String cn, String fullNumber, String organization) {
        this.cn = cn;
        this.fullNumber = fullNumber;
        // Calls the subclass's setOrganization before the subclass constructor body and its field
        // initializers run, so that setter must not depend on subclass state set up there.
        setOrganization(organization);
    }

    public abstract String getOrganization();

    public abstract void setOrganization(String organization);

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Callers must handle null: a fresh or deserialized contact has no picture until setContactPic
     * runs.
     */
    public Bitmap getContactPic() {
        return contactPic;
    }

    public void setContactPic(Bitmap contactPic) {
        this.contactPic = contactPic;
    }
}
