/*
 * Extends Contact with an end user's directory attributes: ids, department and numbering values,
 * inbound and outbound states and triggering flags, and blocked and skilled flags. Each accessor
 * only reads or writes its own field without checks, and the class adds no behavior beyond
 * storage.
 */
package mobileclient.gintel.com.model.directory;

public class EndUser extends Contact {

    protected int absenceId;
    /**
     * Most ids and states here are shorts, so values above 32767 don't fit and int expressions
     * must be cast before calling the setters. absenceId is the only int.
     */
    protected short attendantDepartment;
    protected boolean blocked;
    protected short departmentId;
    protected short inboundState;
    protected boolean inboundTriggering;
    protected String login;
    protected short numberPlanId;
    protected String organization;
    protected short outboundState;
    protected boolean outboundTriggering;
    protected boolean skilled;

    /**
     * The compiler inserts a call to Contact's no-argument constructor here, so Contact must
     * provide an accessible one.
     */
    public EndUser() {

    }

    /**
     * Passes the name, number and organization to the Contact constructor and assigns none of this
     * class's own fields directly. The organization field declared here therefore starts null
     * unless something sets it.
     */
    public EndUser(String cn, String fullNumber, String organization) {
        super(cn, fullNumber, organization);

    }

    public int getAbsenceId() {
        return absenceId;
    }

    public void setAbsenceId(int absenceId) {
        this.absenceId = absenceId;
    }

    public short getAttendantDepartment() {
        return attendantDepartment;
    }

    public void setAttendantDepartment(short attendantDepartment) {
        this.attendantDepartment = attendantDepartment;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public short getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(short departmentId) {
        this.departmentId = departmentId;
    }

    public short getInboundState() {
        return inboundState;
    }

    public void setInboundState(short inboundState) {
        this.inboundState = inboundState;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public short getNumberPlanId() {
        return numberPlanId;
    }

    public void setNumberPlanId(short numberPlanId) {
        this.numberPlanId = numberPlanId;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public short getOutboundState() {
        return outboundState;
    }

    public void setOutboundState(short outboundState) {
        this.outboundState = outboundState;
    }

    public boolean isSkilled() {
        return skilled;
    }

    public void setSkilled(boolean skilled) {
        this.skilled = skilled;
    }

    public boolean isInboundTriggering() {
        return inboundTriggering;
    }

    public void setInboundTriggering(boolean inboundTriggering) {
        this.inboundTriggering = inboundTriggering;
    }

    public boolean isOutboundTriggering() {
        return outboundTriggering;
    }

    public void setOutboundTriggering(boolean outboundTriggering) {
        this.outboundTriggering = outboundTriggering;
    }
}
