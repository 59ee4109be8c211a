/*
 * Reply with AbsenceType items; the getter fills a missing list with a new empty ArrayList and
 * keeps it, so repeated reads return the same list.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.absence.AbsenceType;

public class GetAbsenceTypesResponse extends Response {

    protected List<AbsenceType> absenceTypes;

    public List<AbsenceType> getAbsenceTypes() {
        if (absenceTypes == null) {
            absenceTypes = new ArrayList<AbsenceType>();
        }
        return absenceTypes;
    }

    public void setAbsenceTypes(List<AbsenceType> absenceTypes) {
        this.absenceTypes = absenceTypes;
    }
}
