/*
 * Outgoing email body for MSGClient.sendEmailWithDto: message text, sender, the sender's full
 * name, subject and a recipient list.
 */
package mobileclient.gintel.com.model.messaging;

import java.util.ArrayList;
import java.util.List;

public class EmailDto {

    protected String message;
    protected String senderFullName;
    protected String sender;
    protected String subject;
    protected List<String> recipients;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSenderFullName() {
        return senderFullName;
    }

    public void setSenderFullName(String senderFullName) {
        this.senderFullName = senderFullName;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * There is no setter, so callers add recipients to the list returned here. It is created on
     * first call, so the result is never null. Until then the field stays null and Gson leaves
     * recipients out of the body.
     */
    public List<String> getRecipients() {
        if (recipients == null) {
            recipients = new ArrayList<String>();
        }
        return recipients;
    }
}
