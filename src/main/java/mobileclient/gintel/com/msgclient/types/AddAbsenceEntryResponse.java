/*
 * Reply that carries one AbsenceEntry next to the inherited code; the entry stays null until
 * setAbsenceEntry stores one.
 */
package mobileclient.gintel.com.msgclient.types;

import mobileclient.gintel.com.model.absence.AbsenceEntry;

public class AddAbsenceEntryResponse extends Response {

    protected AbsenceEntry absenceEntry;

    public AbsenceEntry getAbsenceEntry() {
        return absenceEntry;
    }

    public void setAbsenceEntry(AbsenceEntry absenceEntry) {
        this.absenceEntry = absenceEntry;
    }
}
