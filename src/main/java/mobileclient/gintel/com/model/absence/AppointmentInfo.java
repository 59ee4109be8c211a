package mobileclient.gintel.com.model.absence;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data holder for appointment details. The int fields are exposed through the Integer
 * getters and setters.
 */
public class AppointmentInfo {

    /**
     * Primitive ints default to 0 and can never hold null, even though their accessors use
     * Integer.
     */
    protected int busyStatus;
    protected String id;
    protected int importance;
    protected String location;
    protected List<String> optionalAttendees;
    protected String organizer;
    protected List<String> requiredAttendees;
    protected String resources;
    protected int sensitivity;
    protected String subject;

    public AppointmentInfo() {

    }

    /**
     * The attendee lists are kept by reference, so later changes the caller makes to them show up
     * here. Null lists are replaced only when a getter is first called.
     */
    public AppointmentInfo(int busyStatus, String id, int importance, String location,
                           List<String> optionalAttendees, String organizer,
                           List<String> requiredAttendees, String resources, int sensitivity,
                           String subject) {

        this.busyStatus = busyStatus;
        this.id = id;
        this.importance = importance;
        this.location = location;
        this.optionalAttendees = optionalAttendees;
        this.organizer = organizer;
        this.requiredAttendees = requiredAttendees;
        this.resources = resources;
        this.sensitivity = sensitivity;
        this.subject = subject;
    }


    /**
     * Gets the value of the busyStatus property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getBusyStatus() {
        // Autoboxes the int, so this never returns null.
        return busyStatus;
    }

    /**
     * Sets the value of the busyStatus property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setBusyStatus(Integer value) {
        // value must not be null: unboxing a null Integer into the int field throws
        // NullPointerException. The same rule applies to setImportance and setSensitivity.
        this.busyStatus = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the importance property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getImportance() {
        return importance;
    }

    /**
     * Sets the value of the importance property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setImportance(Integer value) {
        this.importance = value;
    }

    /**
     * Gets the value of the location property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * Gets the value of the optionalAttendees property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the optionalAttendees property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOptionalAttendees().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     */
    public List<String> getOptionalAttendees() {
        // Creates an empty list on first access, so this never returns null. A list passed to the
        // constructor is returned as it is.
        if (optionalAttendees == null) {
            optionalAttendees = new ArrayList<String>();
        }
        return this.optionalAttendees;
    }

    /**
     * Gets the value of the organizer property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getOrganizer() {
        return organizer;
    }

    /**
     * Sets the value of the organizer property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setOrganizer(String value) {
        this.organizer = value;
    }

    /**
     * Gets the value of the requiredAttendees property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the requiredAttendees property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRequiredAttendees().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     */
    public List<String> getRequiredAttendees() {
        // Creates an empty list on first access, so this never returns null. A list passed to the
        // constructor is returned as it is.
        if (requiredAttendees == null) {
            requiredAttendees = new ArrayList<String>();
        }
        return this.requiredAttendees;
    }

    /**
     * Gets the value of the resources property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getResources() {
        return resources;
    }

    /**
     * Sets the value of the resources property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setResources(String value) {
        this.resources = value;
    }

    /**
     * Gets the value of the sensitivity property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getSensitivity() {
        return sensitivity;
    }

    /**
     * Sets the value of the sensitivity property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setSensitivity(Integer value) {
        this.sensitivity = value;
    }

    /**
     * Gets the value of the subject property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setSubject(String value) {
        this.subject = value;
    }

}
