/*
 * Reply carrying one DisplayNumber beside the inherited code, in the same shape as
 * GetDisplayNumberResponse; it is null until set.
 */
package mobileclient.gintel.com.msgclient.types;

import mobileclient.gintel.com.model.configuration.DisplayNumber;

public class GetDisplayNumberAfterWorkHoursResponse extends Response {

    protected DisplayNumber displayNumber;

    public DisplayNumber getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(DisplayNumber displayNumber) {
        this.displayNumber = displayNumber;
    }
}
