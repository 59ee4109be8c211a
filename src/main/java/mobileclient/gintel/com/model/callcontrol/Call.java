/*
 * Holds the details of one call as a mutable bean: the numbers involved, agent and organization
 * strings, identifiers, creation time and several integer codes. Each getter returns its field and
 * each setter overwrites it with no check or side effect. A caller can therefore fill the fields
 * in any order, and a partly filled Call is a normal state.
 */
package mobileclient.gintel.com.model.callcontrol;

import java.util.Date;

public class Call {

    /**
     * The int fields such as agentDisplayMode, state, transferState, triggerPoint and type hold
     * raw codes. The class defines no constants for them, so their meaning and valid range come
     * only from the code that sets them, and 0 is both the default and a possible value.
     */
    protected int agentDisplayMode;
    protected String agentLogin;
    protected String agentMessage;
    protected String agentOrganization;
    /**
     * Numbers are kept as Strings, so leading zeros or a leading plus sign are stored exactly as
     * given, and each number is null until set.
     */
    protected String answeringNumber;
    protected String callingNumber;
    protected boolean clir;
    protected int componentId;
    /**
     * The Date is stored and returned by reference, so getCreationTime hands back the same object.
     * Mutating that object, or the Date later passed to setCreationTime, changes this call's
     * creation time too, so copy it first if the call must not change.
     */
    protected Date creationTime;
    protected int departmentId;
    protected String dialledNumber;
    /**
     * The from* fields are set independently of agentLogin and agentOrganization, and nothing here
     * copies values between the two groups or compares them.
     */
    protected String fromAgentLogin;
    protected String fromAgentOrganization;
    protected int fromCid;
    protected String fullNumber;
    protected String genericNumber;
    protected String organization;
    protected String originallyCalledNumber;
    protected boolean prioritized;
    protected String redirectingNumber;
    protected int serviceIndicator;
    protected String serviceNumber;
    /**
     * The session id is a long, wider than the int ids above it, and it stays 0 until setSessionId
     * runs.
     */
    protected long sessionId;
    protected int state;
    protected boolean suspect;
    protected int transferState;
    protected int triggerPoint;
    protected int type;

    /**
     * Creates an empty call with every int and long 0, every boolean false and every String and
     * the Date null, for callers to fill through the setters.
     */
    public Call() {

    }

    public int getAgentDisplayMode() {
        return agentDisplayMode;
    }

    public void setAgentDisplayMode(int agentDisplayMode) {
        this.agentDisplayMode = agentDisplayMode;
    }

    public String getAgentLogin() {
        return agentLogin;
    }

    public void setAgentLogin(String agentLogin) {
        this.agentLogin = agentLogin;
    }

    public String getAgentMessage() {
        return agentMessage;
    }

    public void setAgentMessage(String agentMessage) {
        this.agentMessage = agentMessage;
    }

    public String getAgentOrganization() {
        return agentOrganization;
    }

    public void setAgentOrganization(String agentOrganization) {
        this.agentOrganization = agentOrganization;
    }

    public String getAnsweringNumber() {
        return answeringNumber;
    }

    public void setAnsweringNumber(String answeringNumber) {
        this.answeringNumber = answeringNumber;
    }

    public String getCallingNumber() {
        return callingNumber;
    }

    public void setCallingNumber(String callingNumber) {
        this.callingNumber = callingNumber;
    }

    public boolean isClir() {
        return clir;
    }

    public void setClir(boolean clir) {
        this.clir = clir;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * Stores the given reference directly, so passing null clears the time and getCreationTime
     * then returns null.
     */
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getDialledNumber() {
        return dialledNumber;
    }

    public void setDialledNumber(String dialledNumber) {
        this.dialledNumber = dialledNumber;
    }

    public String getFromAgentLogin() {
        return fromAgentLogin;
    }

    public void setFromAgentLogin(String fromAgentLogin) {
        this.fromAgentLogin = fromAgentLogin;
    }

    public String getFromAgentOrganization() {
        return fromAgentOrganization;
    }

    public void setFromAgentOrganization(String fromAgentOrganization) {
        this.fromAgentOrganization = fromAgentOrganization;
    }

    public int getFromCid() {
        return fromCid;
    }

    public void setFromCid(int fromCid) {
        this.fromCid = fromCid;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public String getGenericNumber() {
        return genericNumber;
    }

    public void setGenericNumber(String genericNumber) {
        this.genericNumber = genericNumber;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOriginallyCalledNumber() {
        return originallyCalledNumber;
    }

    public void setOriginallyCalledNumber(String originallyCalledNumber) {
        this.originallyCalledNumber = originallyCalledNumber;
    }

    public boolean isPrioritized() {
        return prioritized;
    }

    public void setPrioritized(boolean prioritized) {
        this.prioritized = prioritized;
    }

    public String getRedirectingNumber() {
        return redirectingNumber;
    }

    public void setRedirectingNumber(String redirectingNumber) {
        this.redirectingNumber = redirectingNumber;
    }

    public int getServiceIndicator() {
        return serviceIndicator;
    }

    public void setServiceIndicator(int serviceIndicator) {
        this.serviceIndicator = serviceIndicator;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getState() {
        return state;
    }

    /**
     * Accepts any int unchecked, so validating the state code is up to the caller.
     */
    public void setState(int state) {
        this.state = state;
    }

    public boolean isSuspect() {
        return suspect;
    }

    public void setSuspect(boolean suspect) {
        this.suspect = suspect;
    }

    public int getTransferState() {
        return transferState;
    }

    public void setTransferState(int transferState) {
        this.transferState = transferState;
    }

    public int getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(int triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
