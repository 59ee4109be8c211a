/*
 * Serializable bean for one call-log row: when the call started, several integer codes and a
 * duration, the peer's numbers and a first and last name. Every field has a plain getter and
 * setter with no validation or conversion.
 */
package mobileclient.gintel.com.model.calllog;

import java.io.Serializable;
import java.util.Date;

public class EndUserCallLogEntry implements Serializable {

    /**
     * Held by reference: getCallStart and setCallStart share the same Date, so changing the
     * returned object changes this entry.
     */
    protected Date callStart;
    /**
     * Like duration and triggerPoint, a primitive int that reads 0 when never set, so 0 cannot be
     * told apart from a missing value.
     */
    protected int cause;
    /**
     * Boxed, unlike the other numbers, so it can be null; unboxing it into an int while null
     * throws NullPointerException.
     */
    protected Integer cid;
    protected int duration;
    protected int triggerPoint;
    protected String peerNumber;
    protected String genericNumber;
    protected String firstName;
    protected String lastName;

    public Date getCallStart() {
        return callStart;
    }

    public void setCallStart(Date callStart) {
        this.callStart = callStart;
    }

    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(int triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public String getPeerNumber() {
        return peerNumber;
    }

    public void setPeerNumber(String peerNumber) {
        this.peerNumber = peerNumber;
    }

    public String getGenericNumber() {
        return genericNumber;
    }

    public void setGenericNumber(String genericNumber) {
        this.genericNumber = genericNumber;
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
}
