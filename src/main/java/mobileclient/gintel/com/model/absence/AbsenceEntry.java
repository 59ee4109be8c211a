package mobileclient.gintel.com.model.absence;

import java.util.Date;

/**
 * Plain data holder for one absence record. Constructors and setters store values as given, with
 * no checks or copies.
 */
public class AbsenceEntry {

    protected int actionId;
    protected AppointmentInfo appointmentInfo;
    protected Date creationTime;
    protected Date deactivated;
    protected Date endTime;
    protected int id;
    protected String login;
    protected String organization;
    protected boolean readReason;
    protected boolean readTime;
    /**
     * Boxed so it can be null, unlike the int fields, which default to 0.
     */
    protected Integer reasonId;
    protected RecurrencePattern recurrencePattern;
    protected String registeredBy;
    protected Date startTime;
    protected boolean tempLogoutAgent;

    /**
     * Leaves object fields null, int fields 0 and boolean fields false.
     */
    public AbsenceEntry() {

    }

    /**
     * Stores every argument by reference. Later changes to a passed Date or object also show up in
     * this entry.
     */
    public AbsenceEntry(int actionId, AppointmentInfo appointmentInfo,
                        Date creationTime, Date deactivated, Date endTime, int id,
                        String login, String organization, boolean readReason,
                        boolean readTime, Integer reasonId,
                        RecurrencePattern recurrencePattern, String registeredBy,
                        Date startTime, boolean tempLogoutAgent) {

        this.actionId = actionId;
        this.appointmentInfo = appointmentInfo;
        this.creationTime = creationTime;
        this.deactivated = deactivated;
        this.endTime = endTime;
        this.id = id;
        this.login = login;
        this.organization = organization;
        this.readReason = readReason;
        this.readTime = readTime;
        this.reasonId = reasonId;
        this.recurrencePattern = recurrencePattern;
        this.registeredBy = registeredBy;
        this.startTime = startTime;
        this.tempLogoutAgent = tempLogoutAgent;

    }

    /**
     * Same as the boolean form, except that tempLogoutAgent arrives as an int. Java chooses the
     * overload from the static type of the last argument.
     */
    public AbsenceEntry(int actionId, AppointmentInfo appointmentInfo,
                        Date creationTime, Date deactivated, Date endTime, int id,
                        String login, String organization, boolean readReason,
                        boolean readTime, Integer reasonId,
                        RecurrencePattern recurrencePattern, String registeredBy,
                        Date startTime, int tempLogoutAgent) {

        this.actionId = actionId;
        this.appointmentInfo = appointmentInfo;
        this.creationTime = creationTime;
        this.deactivated = deactivated;
        this.endTime = endTime;
        this.id = id;
        this.login = login;
        this.organization = organization;
        this.readReason = readReason;
        this.readTime = readTime;
        this.reasonId = reasonId;
        this.recurrencePattern = recurrencePattern;
        this.registeredBy = registeredBy;
        this.startTime = startTime;
        // Only 1 counts as true. Values 0, 2 and -1 all give false.
        this.tempLogoutAgent = (tempLogoutAgent == 1);

    }

    /**
     * Gets the value of the actionId property.
     *
     */
    public int getActionId() {
        return actionId;
    }

    /**
     * Sets the value of the actionId property.
     *
     */
    public void setActionId(int value) {
        this.actionId = value;
    }

    /**
     * Gets the value of the appointmentInfo property.
     *
     * @return possible object is
     *         {@link AppointmentInfo }
     *
     */
    public AppointmentInfo getAppointmentInfo() {
        return appointmentInfo;
    }

    /**
     * Sets the value of the appointmentInfo property.
     *
     * @param value allowed object is
     *              {@link AppointmentInfo }
     *
     */
    public void setAppointmentInfo(AppointmentInfo value) {
        this.appointmentInfo = value;
    }

    /**
     * Gets the value of the creationTime property.
     *
     * @return possible object is
     *         {@link Date }
     *
     */
    public Date getCreationTime() {
        // Returns the stored Date itself, so changing it changes this entry. The other Date
        // getters behave the same way.
        return creationTime;
    }

    /**
     * Sets the value of the creationTime property.
     *
     * @param value allowed object is
     *              {@link Date }
     *
     */
    public void setCreationTime(Date value) {
        this.creationTime = value;
    }

    /**
     * Gets the value of the deactivated property.
     *
     * @return possible object is
     *         {@link Date }
     *
     */
    public Date getDeactivated() {
        return deactivated;
    }

    /**
     * Sets the value of the deactivated property.
     *
     * @param value allowed object is
     *              {@link Date }
     *
     */
    public void setDeactivated(Date value) {
        this.deactivated = value;
    }

    /**
     * Gets the value of the endTime property.
     *
     * @return possible object is
     *         {@link Date }
     *
     */
    public Date getEndTime() {
        return endTime;
    }

    /**
     * Sets the value of the endTime property.
     *
     * @param value allowed object is
     *              {@link Date }
     *
     */
    public void setEndTime(Date value) {
        this.endTime = value;
    }

    /**
     * Gets the value of the id property.
     *
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * Gets the value of the login property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getLogin() {
        return login;
    }

    /**
     * Sets the value of the login property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setLogin(String value) {
        this.login = value;
    }

    /**
     * Gets the value of the organization property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Sets the value of the organization property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setOrganization(String value) {
        this.organization = value;
    }

    /**
     * Gets the value of the readReason property.
     *
     */
    public boolean isReadReason() {
        return readReason;
    }

    /**
     * Sets the value of the readReason property.
     *
     */
    public void setReadReason(boolean value) {
        this.readReason = value;
    }

    /**
     * Gets the value of the readTime property.
     *
     */
    public boolean isReadTime() {
        return readTime;
    }

    /**
     * Sets the value of the readTime property.
     *
     */
    public void setReadTime(boolean value) {
        this.readTime = value;
    }

    /**
     * Gets the value of the reasonId property.
     *
     * @return possible object is
     *         {@link Integer }
     *
     */
    public Integer getReasonId() {
        // May return null, either after the no-arg constructor or when a null was set.
        return reasonId;
    }

    /**
     * Sets the value of the reasonId property.
     *
     * @param value allowed object is
     *              {@link Integer }
     *
     */
    public void setReasonId(Integer value) {
        this.reasonId = value;
    }

    /**
     * Gets the value of the recurrencePattern property.
     *
     * @return possible object is
     *         {@link RecurrencePattern }
     *
     */
    public RecurrencePattern getRecurrencePattern() {
        return recurrencePattern;
    }

    /**
     * Sets the value of the recurrencePattern property.
     *
     * @param value allowed object is
     *              {@link RecurrencePattern }
     *
     */
    public void setRecurrencePattern(RecurrencePattern value) {
        this.recurrencePattern = value;
    }

    /**
     * Gets the value of the registeredBy property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getRegisteredBy() {
        return registeredBy;
    }

    /**
     * Sets the value of the registeredBy property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setRegisteredBy(String value) {
        this.registeredBy = value;
    }

    /**
     * Gets the value of the startTime property.
     *
     * @return possible object is
     *         {@link Date }
     *
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Sets the value of the startTime property.
     *
     * @param value allowed object is
     *              {@link Date }
     *
     */
    public void setStartTime(Date value) {
        this.startTime = value;
    }

    /**
     * Gets the value of the tempLogoutAgent property.
     *
     */
    public boolean isTempLogoutAgent() {
        return tempLogoutAgent;
    }

    /**
     * Sets the value of the tempLogoutAgent property.
     *
     */
    public void setTempLogoutAgent(boolean value) {
        this.tempLogoutAgent = value;
    }

}
