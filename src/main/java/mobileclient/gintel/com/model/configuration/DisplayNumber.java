/*
 * Pairs a display number string with an on/off flag. The single constructor requires both values,
 * with no no-argument form, and the setters can change either one later.
 */
package mobileclient.gintel.com.model.configuration;

public class DisplayNumber {

    protected String displayNumber;
    protected boolean enabled;

    public DisplayNumber(String displayNumber, boolean enabled) {
        this.displayNumber = displayNumber;
        this.enabled = enabled;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
