/*
 * Single int status, matching the {status} object that loginAgent (1) and logoutAgent (0) send.
 */
package mobileclient.gintel.com.model.queue;

public class AgentState {

    protected int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
