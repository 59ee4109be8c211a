/*
 * Holds a login's number settings as a plain mutable bean: the number and short number, number
 * plan id, category, additional digits, trunk strings, and the range and triggering flags. Each
 * accessor only reads or writes its own field, so nothing keeps related fields consistent.
 */
package mobileclient.gintel.com.model.directory;

public class EndUserAccess {

    /**
     * additionalDigits, category and numberplanId are shorts, so int values must be cast before
     * the setters are called. A value above 32767 wraps to a negative number on that cast.
     */
    protected short additionalDigits;
    protected short category;
    /**
     * These flags are spelled inboundTrigging and outboundTrigging, while EndUser and Terminal use
     * inboundTriggering and outboundTriggering. Code that maps between these classes must match
     * the names by hand, because tools that pair properties by name won't link them.
     */
    protected boolean inboundTrigging;
    protected String login;
    protected String number;
    protected short numberplanId;
    protected String oname;
    protected boolean outboundTrigging;
    protected boolean range;
    protected String shortNumber;
    protected String trunkId;
    protected String trunkProvider;

    public EndUserAccess() {

    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public short getNumberplanId() {
        return numberplanId;
    }

    public void setNumberplanId(short numberplanId) {
        this.numberplanId = numberplanId;
    }

    public String getOname() {
        return oname;
    }

    public void setOname(String oname) {
        this.oname = oname;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public short getCategory() {
        return category;
    }

    public void setCategory(short category) {
        this.category = category;
    }

    public boolean isInboundTrigging() {
        return inboundTrigging;
    }

    public void setInboundTrigging(boolean inboundTrigging) {
        this.inboundTrigging = inboundTrigging;
    }

    public boolean isOutboundTrigging() {
        return outboundTrigging;
    }

    public void setOutboundTrigging(boolean outboundTrigging) {
        this.outboundTrigging = outboundTrigging;
    }

    public boolean isRange() {
        return range;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public short getAdditionalDigits() {
        return additionalDigits;
    }

    public void setAdditionalDigits(short additionalDigits) {
        this.additionalDigits = additionalDigits;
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
}
