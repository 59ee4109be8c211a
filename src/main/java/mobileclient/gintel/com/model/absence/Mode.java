/*
 * Wraps a single integer mode value with a getter and setter.
 */
package mobileclient.gintel.com.model.absence;

public class Mode {

    protected int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
