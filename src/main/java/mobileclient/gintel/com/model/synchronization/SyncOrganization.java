/*
 * Mutable record tying an organization name to a list of provider absence entries and a
 * deactivation timestamp. Accessors pass references straight through, so the list and the Date are
 * shared with callers.
 */
package mobileclient.gintel.com.model.synchronization;

import java.util.Date;
import java.util.List;

public class SyncOrganization {
    private String organization;
    /**
     * The explicit null matches the default. The getter returns this same list, not a copy, and
     * null until the setter is called.
     */
    private List<SyncProviderAbsence> absenceProviders = null;
    private Date deactivatedAbsence;

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public List<SyncProviderAbsence> getAbsenceProviders() {
        return absenceProviders;
    }

    public void setAbsenceProviders(List<SyncProviderAbsence> absenceProviders) {
        this.absenceProviders = absenceProviders;
    }

    public Date getDeactivatedAbsence() {
        return deactivatedAbsence;
    }

    public void setDeactivatedAbsence(Date deactivatedAbsence) {
        this.deactivatedAbsence = deactivatedAbsence;
    }
}
