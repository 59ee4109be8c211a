package mobileclient.gintel.com.model.queue;

/**
 * Implements Cloneable so that the inherited Object.clone copies instead of throwing.
 */
public class Skill implements Cloneable{

    protected boolean deactivated;
    protected int noReplyTime;
    /**
     * short covers -32768 to 32767. Casting Queue's int cid into it wraps silently, for example
     * 40000 becomes -25536.
     */
    protected short queueCid;
    protected String queueName;
    protected String serviceNumber;
    /**
     * Also a short, so wider int levels must be cast and can wrap in the same way as queueCid.
     */
    protected short skillLevel;
    protected int wrapupTime;

    /**
     * Ruft den Wert der deactivated-Eigenschaft ab.
     *
     */
    public boolean isDeactivated() {
        return deactivated;
    }

    /**
     * Legt den Wert der deactivated-Eigenschaft fest.
     *
     */
    public void setDeactivated(boolean value) {
        this.deactivated = value;
    }

    /**
     * Ruft den Wert der noReplyTime-Eigenschaft ab.
     *
     */
    public int getNoReplyTime() {
        return noReplyTime;
    }

    /**
     * Legt den Wert der noReplyTime-Eigenschaft fest.
     *
     */
    public void setNoReplyTime(int value) {
        this.noReplyTime = value;
    }

    /**
     * Ruft den Wert der queueCid-Eigenschaft ab.
     *
     */
    public short getQueueCid() {
        return queueCid;
    }

    /**
     * Legt den Wert der queueCid-Eigenschaft fest.
     *
     */
    public void setQueueCid(short value) {
        this.queueCid = value;
    }

    /**
     * Ruft den Wert der queueName-Eigenschaft ab.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * Legt den Wert der queueName-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setQueueName(String value) {
        this.queueName = value;
    }

    /**
     * Ruft den Wert der serviceNumber-Eigenschaft ab.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getServiceNumber() {
        return serviceNumber;
    }

    /**
     * Legt den Wert der serviceNumber-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setServiceNumber(String value) {
        this.serviceNumber = value;
    }

    /**
     * Ruft den Wert der skillLevel-Eigenschaft ab.
     *
     */
    public short getSkillLevel() {
        return skillLevel;
    }

    /**
     * Legt den Wert der skillLevel-Eigenschaft fest.
     *
     */
    public void setSkillLevel(short value) {
        this.skillLevel = value;
    }

    /**
     * Ruft den Wert der wrapupTime-Eigenschaft ab.
     *
     */
    public int getWrapupTime() {
        return wrapupTime;
    }

    /**
     * Legt den Wert der wrapupTime-Eigenschaft fest.
     *
     */
    public void setWrapupTime(int value) {
        this.wrapupTime = value;
    }

    /**
     * Field-by-field copy. All fields are primitives or immutable Strings, so the clone shares no
     * mutable state with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The CloneNotSupportedException cannot happen here because this class is Cloneable.
        // Callers must still catch it because of the signature.
        return super.clone();
    }
}
