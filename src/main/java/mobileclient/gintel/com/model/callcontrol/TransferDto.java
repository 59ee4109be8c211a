/*
 * Carries the callee, caller and transferee of a transfer as plain mutable strings, set and read
 * through accessors without validation.
 */
package mobileclient.gintel.com.model.callcontrol;

public class TransferDto {

    protected String callee;
    protected String caller;
    protected String transferee;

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

    public String getTransferee() {
        return transferee;
    }

    public void setTransferee(String transferee) {
        this.transferee = transferee;
    }
}
