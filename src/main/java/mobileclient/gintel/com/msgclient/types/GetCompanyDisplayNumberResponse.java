package mobileclient.gintel.com.msgclient.types;

/**
 * Company display number answer. The flags default to false and number to null when not set, so
 * callers must handle a null number.
 */
public class GetCompanyDisplayNumberResponse extends Response {

    protected boolean auto;

    protected String number;

    protected boolean shown;

    /**
     * Gets the value of the auto property.
     * 
     */
    public boolean isAuto() {
        return auto;
    }

    /**
     * Sets the value of the auto property.
     * 
     */
    public void setAuto(boolean value) {
        this.auto = value;
    }

    /**
     * Gets the value of the number property.
     * 
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the shown property.
     * 
     */
    public boolean isShown() {
        return shown;
    }

    /**
     * Sets the value of the shown property.
     * 
     */
    public void setShown(boolean value) {
        this.shown = value;
    }

}
