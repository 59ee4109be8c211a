/*
 * Mutable record of one absence profile's synchronization settings: a profile id, past and future
 * day counts, flags, and four pairs that each join a boolean with an integer reason id. Two
 * organization strings complete the record. Every accessor reads or writes one field with no
 * validation, and unset fields stay false, 0 or null.
 */
package mobileclient.gintel.com.model.synchronization;

public class SyncProfileAbsence {
    /**
     * A primitive long that defaults to 0, unlike SyncMember.absenceProfileId, which is a nullable
     * Long. Comparing the two requires handling null on that side first.
     */
    private long profileId;
    /**
     * Plain ints with no checks, so negative or very large day counts are stored as given. Both
     * read 0 on a fresh instance.
     */
    private int syncDaysInPast;
    private int syncDaysInFuture;
    private boolean settingsChangeable;
    private boolean ignorePrivate;
    private boolean freeSynchronize;
    /**
     * Each reason id is stored independently of its flag. Calling setFreeSynchronize(false) leaves
     * freeReasonId unchanged, and an id that was never set reads 0 whatever its flag says. The
     * tentative, busy and out-of-office pairs below behave the same way.
     */
    private int freeReasonId;
    private boolean tentativeSynchronize;
    private int tentativeReasonId;
    private boolean busySynchronize;
    private int busyReasonId;
    private boolean outOfOfficeSynchronize;
    private int outOfOfficeReasonId;
    /**
     * Kept separately from organization. Both are null until set, and nothing here keeps the two
     * equal.
     */
    private String reasonOrganization;
    private String organization;

    public int getSyncDaysInPast() {
        return syncDaysInPast;
    }

    public void setSyncDaysInPast(int syncDaysInPast) {
        this.syncDaysInPast = syncDaysInPast;
    }

    public int getSyncDaysInFuture() {
        return syncDaysInFuture;
    }

    public void setSyncDaysInFuture(int syncDaysInFuture) {
        this.syncDaysInFuture = syncDaysInFuture;
    }

    public boolean isSettingsChangeable() {
        return settingsChangeable;
    }

    public void setSettingsChangeable(boolean settingsChangeable) {
        this.settingsChangeable = settingsChangeable;
    }

    public boolean isIgnorePrivate() {
        return ignorePrivate;
    }

    public void setIgnorePrivate(boolean ignorePrivate) {
        this.ignorePrivate = ignorePrivate;
    }

    public boolean isFreeSynchronize() {
        return freeSynchronize;
    }

    public void setFreeSynchronize(boolean freeSynchronize) {
        this.freeSynchronize = freeSynchronize;
    }

    public int getFreeReasonId() {
        return freeReasonId;
    }

    public void setFreeReasonId(int freeReasonId) {
        this.freeReasonId = freeReasonId;
    }

    public boolean isTentativeSynchronize() {
        return tentativeSynchronize;
    }

    public void setTentativeSynchronize(boolean tentativeSynchronize) {
        this.tentativeSynchronize = tentativeSynchronize;
    }

    public int getTentativeReasonId() {
        return tentativeReasonId;
    }

    public void setTentativeReasonId(int tentativeReasonId) {
        this.tentativeReasonId = tentativeReasonId;
    }

    public boolean isBusySynchronize() {
        return busySynchronize;
    }

    public void setBusySynchronize(boolean busySynchronize) {
        this.busySynchronize = busySynchronize;
    }

    public int getBusyReasonId() {
        return busyReasonId;
    }

    public void setBusyReasonId(int busyReasonId) {
        this.busyReasonId = busyReasonId;
    }

    public boolean isOutOfOfficeSynchronize() {
        return outOfOfficeSynchronize;
    }

    public void setOutOfOfficeSynchronize(boolean outOfOfficeSynchronize) {
        this.outOfOfficeSynchronize = outOfOfficeSynchronize;
    }

    public int getOutOfOfficeReasonId() {
        return outOfOfficeReasonId;
    }

    public void setOutOfOfficeReasonId(int outOfOfficeReasonId) {
        this.outOfOfficeReasonId = outOfOfficeReasonId;
    }

    public String getReasonOrganization() {
        return reasonOrganization;
    }

    public void setReasonOrganization(String reasonOrganization) {
        this.reasonOrganization = reasonOrganization;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public long getProfileId() {
        return profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }
}
