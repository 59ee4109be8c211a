/*
 * Reply carrying one AbsenceEntry in its absence field, returned as null until setAbsence stores
 * one.
 */
package mobileclient.gintel.com.msgclient.types;

import mobileclient.gintel.com.model.absence.AbsenceEntry;

public class SetCurrentAbsenceEntryResponse extends Response {

    protected AbsenceEntry absence;

    public AbsenceEntry getAbsence() {
        return absence;
    }

    public void setAbsence(AbsenceEntry absence) {
        this.absence = absence;
    }
}
