/*
 * Reply carrying CallLogEntry items; the first read of an unset list creates and stores an empty
 * ArrayList, so callers can add to it without a null check.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.calllog.CallLogEntry;

public class GetCallLogResponse extends Response {

    protected List<CallLogEntry> callLog;

    public List<CallLogEntry> getCallLog() {
        if (callLog == null) {
            callLog = new ArrayList<CallLogEntry>();
        }
        return callLog;
    }

    public void setCallLog(List<CallLogEntry> callLog) {
        this.callLog = callLog;
    }
}
