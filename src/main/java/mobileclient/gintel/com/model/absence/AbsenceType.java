/*
 * Carries only the numeric id of an absence type.
 */
package mobileclient.gintel.com.model.absence;

public class AbsenceType {

    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
