package mobileclient.gintel.com.msgclient.types;

/**
 * Result flags for a call; each stays false unless the server answer sets it.
 */
public class CallTypeResponse extends Response {

    protected boolean imgCall;

    protected boolean mspCall;

    /**
     * Gets the value of the imgCall property.
     * 
     */
    public boolean isImgCall() {
        return imgCall;
    }

    /**
     * Sets the value of the imgCall property.
     * 
     */
    public void setImgCall(boolean value) {
        this.imgCall = value;
    }

    /**
     * Gets the value of the mspCall property.
     * 
     */
    public boolean isMspCall() {
        return mspCall;
    }

    /**
     * Sets the value of the mspCall property.
     * 
     */
    public void setMspCall(boolean value) {
        this.mspCall = value;
    }

}
