/*
 * Login request data: the constructor sets all four values once, and nothing afterwards changes
 * them, since only getters exist.
 */
package mobileclient.gintel.com.model.authentication;

/**
 * password stays null when only the login is needed (password by SMS, password reset).
 */
public class LoginDto {

    protected String organization;
    protected String login;
    protected String password;
    protected String appId;

    /**
     * Values are stored as given, with no null checks or trimming.
     */
    public LoginDto(String organization, String login, String password, String appId) {
        this.organization = organization;
        this.login = login;
        this.password = password;
        this.appId = appId;
    }

    public String getOrganization() {
        return organization;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getAppId() {
        return appId;
    }
}
