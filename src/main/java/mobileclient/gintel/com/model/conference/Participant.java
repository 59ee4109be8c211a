/*
 * Mutable pair of a phone number and an email address, both strings stored without checks and null
 * until set.
 */
package mobileclient.gintel.com.model.conference;

public class Participant {

    protected String number;
    protected String email;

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
}
