/*
 * Reply with a list of AbsenceReason items; reading it before any set yields a stored empty
 * ArrayList rather than null, so added reasons remain in the reply.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.absence.AbsenceReason;

public class GetAbsenceReasonsResponse extends Response {

    protected List<AbsenceReason> absenceReasons;

    public List<AbsenceReason> getAbsenceReasons() {
        if (absenceReasons == null) {
            absenceReasons = new ArrayList<AbsenceReason>();
        }
        return absenceReasons;
    }

    public void setAbsenceReasons(List<AbsenceReason> absenceReasons) {
        this.absenceReasons = absenceReasons;
    }
}
