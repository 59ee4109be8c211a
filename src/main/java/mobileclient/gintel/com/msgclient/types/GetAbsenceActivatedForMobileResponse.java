/*
 * Reply holding one enabled flag beside the inherited code; it reads false until setEnabled runs.
 */
package mobileclient.gintel.com.msgclient.types;

public class GetAbsenceActivatedForMobileResponse extends Response {

    protected boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
