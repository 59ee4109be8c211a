/*
 * Reply holding a session id string and a UserData object beside the inherited code; each is set
 * on its own and stays null until its setter runs.
 */
package mobileclient.gintel.com.msgclient.types;

import mobileclient.gintel.com.model.authentication.UserData;

public class LoginResponse extends Response {

    protected String sessionId;
    protected UserData userData;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
