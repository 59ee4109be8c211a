/*
 * Serializable bean for one white-pages search hit: first and last name, number, email and
 * address, all strings stored as given.
 */
package mobileclient.gintel.com.model.whitepages;

import java.io.Serializable;

public class SearchResult implements Serializable {

    protected String firstName;
    protected String lastName;
    protected String number;
    protected String email;
    /**
     * One free-form string, unlike Contact, which splits address, zip and city into separate
     * fields.
     */
    protected String address;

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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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
}
