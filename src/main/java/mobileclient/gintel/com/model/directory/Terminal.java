/*
 * Holds a terminal entry for a login and organization as a mutable bean. It combines number fields
 * (full and short number, additional digits, number plan id, category, trunk strings) with status
 * fields (index, terminal type, state, stateChanged, and the enabled, prePaid, range and
 * triggering flags). Each accessor reads or writes only its own private field, so no value is
 * checked and none is derived from another.
 */
package mobileclient.gintel.com.model.directory;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so serializing a Terminal needs no other class to be
 * Serializable.
 */
public class Terminal implements Serializable {

    /**
     * Numeric fields are ints here, while EndUserAccess and EndUserNumber use shorts. Copying from
     * those classes widens the values without loss, but copying back needs a cast that wraps
     * values outside -32768 to 32767.
     */
    private int additionalDigits;
    private int category;
    private boolean enabled;
    private String fullNumber;
    private int idx;
    private boolean inboundTriggering;
    private String login;
    private int numberPlanId;
    private String organization;
    private boolean outboundTriggering;
    private boolean prePaid;
    private boolean range;
    private String shortNumber;
    private int state;
    /**
     * stateChanged is a long that defaults to 0, so an unset value cannot be told apart from a
     * stored 0.
     */
    private long stateChanged;
    private int terminalType;
    private String trunkId;
    private String trunkProvider;

    /**
     * Leaves every int and long at 0, every boolean false and every String null until the setters
     * run.
     */
    public Terminal(){

    }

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

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public boolean isRange() {
        return range;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public boolean isPrePaid() {
        return prePaid;
    }

    public void setPrePaid(boolean prePaid) {
        this.prePaid = prePaid;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public int getAdditionalDigits() {
        return additionalDigits;
    }

    public void setAdditionalDigits(int additionalDigits) {
        this.additionalDigits = additionalDigits;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public int getNumberPlanId() {
        return numberPlanId;
    }

    public void setNumberPlanId(int numberPlanId) {
        this.numberPlanId = numberPlanId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isInboundTriggering() {
        return inboundTriggering;
    }

    public void setInboundTriggering(boolean inboundTriggering) {
        this.inboundTriggering = inboundTriggering;
    }

    public boolean isOutboundTriggering() {
        return outboundTriggering;
    }

    public void setOutboundTriggering(boolean outboundTriggering) {
        this.outboundTriggering = outboundTriggering;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getStateChanged() {
        return stateChanged;
    }

    public void setStateChanged(long stateChanged) {
        this.stateChanged = stateChanged;
    }

    public String getTrunkProvider() {
        return trunkProvider;
    }

    public void setTrunkProvider(String trunkProvider) {
        this.trunkProvider = trunkProvider;
    }

    public String getTrunkId() {
        return trunkId;
    }

    public void setTrunkId(String trunkId) {
        this.trunkId = trunkId;
    }

    /**
     * enabled defaults to false, so a newly built Terminal reads as not enabled until
     * setEnabled(true) is called.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
