/*
 * Reply listing reserved Conference items; the getter replaces a null list with a new empty
 * ArrayList held by the reply, so repeated reads share one list and never return null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.conference.Conference;

public class GetReservedConferencesResponse extends Response {

    protected List<Conference> reservedConferences;

    public List<Conference> getReservedConferences() {
        if (reservedConferences == null) {
            reservedConferences = new ArrayList<Conference>();
        }
        return reservedConferences;
    }

    public void setReservedConferences(List<Conference> reservedConferences) {
        this.reservedConferences = reservedConferences;
    }
}
