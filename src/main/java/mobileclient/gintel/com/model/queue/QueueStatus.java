package mobileclient.gintel.com.model.queue;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Status counters for one queue. cid is a String here, so comparing it with Queue's int cid needs
 * parsing, which fails on non-numeric text.
 */
public class QueueStatus   {

    /**
     * agentsAvailable, agentsLoggedIn and calls are set independently. Nothing keeps available at
     * or below logged in, or rejects negative counts.
     */
    protected int agentsAvailable;
    protected int agentsLoggedIn;
    protected int calls;
    protected String cid;
    /**
     * Stays null until set. Read it with a null check.
     */
    protected XMLGregorianCalendar maxTime;
    protected String serviceNumber;

    /**
     * Ruft den Wert der agentsAvailable-Eigenschaft ab.
     *
     */
    public int getAgentsAvailable() {
        return agentsAvailable;
    }

    /**
     * Legt den Wert der agentsAvailable-Eigenschaft fest.
     *
     */
    public void setAgentsAvailable(int value) {
        this.agentsAvailable = value;
    }

    /**
     * Ruft den Wert der agentsLoggedIn-Eigenschaft ab.
     *
     */
    public int getAgentsLoggedIn() {
        return agentsLoggedIn;
    }

    /**
     * Legt den Wert der agentsLoggedIn-Eigenschaft fest.
     *
     */
    public void setAgentsLoggedIn(int value) {
        this.agentsLoggedIn = value;
    }

    /**
     * Ruft den Wert der calls-Eigenschaft ab.
     *
     */
    public int getCalls() {
        return calls;
    }

    /**
     * Legt den Wert der calls-Eigenschaft fest.
     *
     */
    public void setCalls(int value) {
        this.calls = value;
    }

    /**
     * Ruft den Wert der cid-Eigenschaft ab.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCid() {
        return cid;
    }

    /**
     * Legt den Wert der cid-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCid(String value) {
        this.cid = value;
    }

    /**
     * Ruft den Wert der maxTime-Eigenschaft ab.
     *
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getMaxTime() {
        // Returns the stored calendar itself. XMLGregorianCalendar is mutable, so a caller
        // changing it also changes this status.
        return maxTime;
    }

    /**
     * Legt den Wert der maxTime-Eigenschaft fest.
     *
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *
     */
    public void setMaxTime(XMLGregorianCalendar value) {
        this.maxTime = value;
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

}
