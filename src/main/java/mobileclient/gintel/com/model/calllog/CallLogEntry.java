/*
 * Holds one call log record: the calling number and caller name, a cause code, start and end
 * times, and the contact's first and last name, generic number and login. Every field is set and
 * read through a plain accessor with no checks.
 */
package mobileclient.gintel.com.model.calllog;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable, and every field is a String, an int or a Date, all of which are
 * serializable too.
 */
public class CallLogEntry implements Serializable {

    protected String aNumber;
    protected String cidName;
    protected int cause;
    protected Date start;
    protected Date end;
    protected String firstName;
    protected String lastName;
    protected String genericNumber;
    protected String login;

    public String getANumber() {
        return aNumber;
    }

    public void setANumber(String aNumber) {
        this.aNumber = aNumber;
    }

    public String getCidName() {
        return cidName;
    }

    public void setCidName(String cidName) {
        this.cidName = cidName;
    }

    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    /**
     * The Date objects are stored and returned as given, so a caller that changes a returned Date
     * changes the entry.
     */
    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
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

    public String getGenericNumber() {
        return genericNumber;
    }

    public void setGenericNumber(String genericNumber) {
        this.genericNumber = genericNumber;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
