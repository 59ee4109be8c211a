/*
 * Reply listing Mode items; getModes swaps a missing list for a kept empty ArrayList, so it never
 * returns null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.absence.Mode;

public class GetModesResponse extends Response {

    protected List<Mode> modes;

    public List<Mode> getModes() {
        if (modes == null) {
            modes = new ArrayList<Mode>();
        }
        return modes;
    }

    public void setModes(List<Mode> modes) {
        this.modes = modes;
    }
}
