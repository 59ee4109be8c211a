/*
 * Reply carrying AbsenceEntry items; if none were set, the getter creates and stores an empty
 * ArrayList, so it never returns null and additions stay in the reply.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.absence.AbsenceEntry;

public class GetAbsenceEntriesResponse extends Response {

    protected List<AbsenceEntry> absenceEntries;

    public List<AbsenceEntry> getAbsenceEntries() {
        if (absenceEntries == null) {
            absenceEntries = new ArrayList<AbsenceEntry>();
        }
        return absenceEntries;
    }

    public void setAbsenceEntries(List<AbsenceEntry> absenceEntries) {
        this.absenceEntries = absenceEntries;
    }
}
