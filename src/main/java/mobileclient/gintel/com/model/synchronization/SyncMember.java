/*
 * Mutable record of one member's synchronization data: organization, login, object id and email
 * strings, an optional absence profile id, two timestamps, a provider id and a watermark string.
 * Accessors read or write fields directly with no checks or copying. Fields that are never set
 * keep their defaults: null, or 0 for providerId.
 */
package mobileclient.gintel.com.model.synchronization;

import java.util.Date;

public class SyncMember {
    private String organization;
    private String login;
    private String msObjectId;
    private String email;
    /**
     * Boxed Long, so it can be null, which is its initial value. Unboxing a null here into a long,
     * such as SyncProfileAbsence.profileId, throws NullPointerException.
     */
    private Long absenceProfileId;
    /**
     * Date objects are stored and returned by reference, so a caller that mutates a Date it passed
     * in or got back changes this member's state too.
     */
    private Date lastUpdatedAbsence;
    private Date deactivatedAbsence;
    /**
     * Primitive long, so a member whose provider was never set reads 0 rather than null.
     */
    private long providerId;
    private String watermark;


    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getMsObjectId() {
        return msObjectId;
    }

    public void setMsObjectId(String msObjectId) {
        this.msObjectId = msObjectId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Long getAbsenceProfileId() {
        return absenceProfileId;
    }

    public void setAbsenceProfileId(Long absenceProfileId) {
        this.absenceProfileId = absenceProfileId;
    }

    public String getWatermark() {
        return watermark;
    }

    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    public Date getLastUpdatedAbsence() {
        return lastUpdatedAbsence;
    }

    public void setLastUpdatedAbsence(Date lastUpdatedAbsence) {
        this.lastUpdatedAbsence = lastUpdatedAbsence;
    }

    public Date getDeactivatedAbsence() {
        return deactivatedAbsence;
    }

    public void setDeactivatedAbsence(Date deactivatedAbsence) {
        this.deactivatedAbsence = deactivatedAbsence;
    }

    public long getProviderId() {
        return providerId;
    }

    public void setProviderId(long providerId) {
        this.providerId = providerId;
    }
}
