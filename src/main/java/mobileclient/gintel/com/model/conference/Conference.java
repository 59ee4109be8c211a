/*
 * Mutable bean for one conference: an id, a scheduled Date, a dial-in number and a PIN, all stored
 * as given. MSGClient.reserveConference posts it as the request body, so its Gson writes scheduled
 * as epoch milliseconds.
 */
package mobileclient.gintel.com.model.conference;

import java.util.Date;

public class Conference {

    protected String id;
    protected Date scheduled;
    protected String number;
    protected String pinCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getScheduled() {
        return scheduled;
    }

    public void setScheduled(Date scheduled) {
        this.scheduled = scheduled;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
