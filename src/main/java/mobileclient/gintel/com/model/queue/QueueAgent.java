/*
 * Queue agent row: a login, an int state and a separate active flag, held independently with no
 * checks. Left unset or absent from parsed JSON, they read null, 0 and false.
 */
package mobileclient.gintel.com.model.queue;

public class QueueAgent {

    protected String login;
    protected int state;
    protected boolean active;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
