/*
 * Carries the callee, the caller and the number to display for a call as plain mutable strings,
 * with no checks on their contents.
 */
package mobileclient.gintel.com.model.callcontrol;

public class CallDto {

    protected String callee;
    protected String caller;
    protected String displayNumber;

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }
}
