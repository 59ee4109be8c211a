/*
 * Outgoing SMS body for MSGClient.sendSMSWithDto: message text, paying party, sender and
 * recipients, all sent as given.
 */
package mobileclient.gintel.com.model.messaging;

import java.util.ArrayList;
import java.util.List;

public class SmsDto {

    protected String message;
    protected String payingParty;
    protected String sender;
    protected List<String> recipients;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPayingParty() {
        return payingParty;
    }

    public void setPayingParty(String payingParty) {
        this.payingParty = payingParty;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * The same lazy list as EmailDto: recipients are added to what this returns, and it is created
     * here on first call, so it is never null.
     */
    public List<String> getRecipients() {
        if (recipients == null) {
            recipients = new ArrayList<String>();
        }
        return recipients;
    }
}
