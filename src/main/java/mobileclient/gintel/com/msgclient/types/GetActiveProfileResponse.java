/*
 * Reply holding the active profile as an int, which reads 0 until setActiveProfile runs.
 */
package mobileclient.gintel.com.msgclient.types;

public class GetActiveProfileResponse extends Response {

    protected int activeProfile;

    public int getActiveProfile() {
        return activeProfile;
    }

    public void setActiveProfile(int activeProfile) {
        this.activeProfile = activeProfile;
    }
}
