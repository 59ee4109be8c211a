/*
 * Holds a user's profile strings and a set of role flags as a plain mutable bean, filled through
 * its setters and read through its getters. No method reads another field or checks a value, so
 * the object keeps no rule beyond what its callers write.
 */
package mobileclient.gintel.com.model.authentication;

public class UserData {
    /**
     * The eight boolean flags are independent of each other, so nothing stops, for example,
     * administrator and vpnEndUser from both being true. Any rule about which combinations are
     * valid has to live in the caller.
     */
    protected boolean  administrator;
    protected boolean  attendant;
    protected boolean  customerCare;
    /**
     * Text fields are null after the no-argument constructor and stay null until their setter
     * runs, so callers that format or compare them must handle null.
     */
    protected String firstName;
    protected String fullNumber;
    protected String language;
    protected String lastName;
    protected String login;
    protected String organization;
    protected boolean  recordEnabled;
    protected boolean  serviceProvider;
    /**
     * Status is a bare int that defaults to 0, and setStatus stores any value unchecked. A status
     * of 0 therefore cannot be told apart from one that was never set.
     */
    protected int status;
    protected boolean vpnAdministrator;
    protected boolean vpnEndUser;
    protected boolean vpnServiceProvider;

    /**
     * Leaves every flag false, status 0 and every string null.
     */
    public UserData(){};

    public boolean isAdministrator() {
        return administrator;
    }

    public void setAdministrator(boolean administrator) {
        this.administrator = administrator;
    }

    public boolean isAttendant() {
        return attendant;
    }

    public void setAttendant(boolean attendant) {
        this.attendant = attendant;
    }

    public boolean isCustomerCare() {
        return customerCare;
    }

    public void setCustomerCare(boolean customerCare) {
        this.customerCare = customerCare;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public boolean isServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(boolean serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isVpnAdministrator() {
        return vpnAdministrator;
    }

    public void setVpnAdministrator(boolean vpnAdministrator) {
        this.vpnAdministrator = vpnAdministrator;
    }

    public boolean isVpnEndUser() {
        return vpnEndUser;
    }

    public void setVpnEndUser(boolean vpnEndUser) {
        this.vpnEndUser = vpnEndUser;
    }

    public boolean isVpnServiceProvider() {
        return vpnServiceProvider;
    }

    public void setVpnServiceProvider(boolean vpnServiceProvider) {
        this.vpnServiceProvider = vpnServiceProvider;
    }
}
