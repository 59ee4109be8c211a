/*
 * Holds one numbered entry for a login and organization as a mutable bean whose accessors do no
 * checks. It covers the full number, index, terminal type, state and stateChanged, the prePaid,
 * range and enabled flags, a trigging code and the trunk strings.
 */
package mobileclient.gintel.com.model.directory;

public class EndUserNumber {

    protected short additionalDigits;
    protected boolean enabled;
    protected String fullNumber;
    /**
     * idx, state, terminalType, trigging and additionalDigits are shorts, so int values need an
     * explicit cast before the setter. A value above 32767 wraps to a negative number on that
     * cast.
     */
    protected short idx;
    protected String login;
    protected String organization;
    protected boolean prePaid;
    protected boolean range;
    protected short state;
    /**
     * stateChanged is a String here but a long in Terminal, so moving it between the two needs
     * parsing or formatting. A null String has no long counterpart.
     */
    protected String stateChanged;
    protected short terminalType;
    /**
     * trigging is a single short code, while Terminal and EndUserAccess keep two booleans for
     * inbound and outbound. Any conversion has to decide how this one code maps onto those two
     * flags.
     */
    protected short trigging;
    protected String trunkId;
    protected String trunkProvider;

    public EndUserNumber() {
    }

    public short getAdditionalDigits() {
        return additionalDigits;
    }

    public void setAdditionalDigits(short additionalDigits) {
        this.additionalDigits = additionalDigits;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public short getIdx() {
        return idx;
    }

    public void setIdx(short idx) {
        this.idx = idx;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public boolean isPrePaid() {
        return prePaid;
    }

    public void setPrePaid(boolean prePaid) {
        this.prePaid = prePaid;
    }

    public boolean isRange() {
        return range;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    public String getStateChanged() {
        return stateChanged;
    }

    public void setStateChanged(String stateChanged) {
        this.stateChanged = stateChanged;
    }

    public short getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(short terminalType) {
        this.terminalType = terminalType;
    }

    public short getTrigging() {
        return trigging;
    }

    public void setTrigging(short trigging) {
        this.trigging = trigging;
    }

    public String getTrunkId() {
        return trunkId;
    }

    public void setTrunkId(String trunkId) {
        this.trunkId = trunkId;
    }

    public String getTrunkProvider() {
        return trunkProvider;
    }

    public void setTrunkProvider(String trunkProvider) {
        this.trunkProvider = trunkProvider;
    }

}
