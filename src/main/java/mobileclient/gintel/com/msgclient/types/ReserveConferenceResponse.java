/*
 * Reply carrying one reserved Conference beside the inherited code; getReservedConference returns
 * null until it is set.
 */
package mobileclient.gintel.com.msgclient.types;

import mobileclient.gintel.com.model.conference.Conference;

public class ReserveConferenceResponse extends Response {

    protected Conference reservedConference;

    public Conference getReservedConference() {
        return reservedConference;
    }

    public void setReservedConference(Conference reservedConference) {
        this.reservedConference = reservedConference;
    }
}
