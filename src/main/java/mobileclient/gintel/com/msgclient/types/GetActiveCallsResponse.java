/*
 * Reply listing Call objects; on first read a missing list is replaced by a kept empty ArrayList,
 * so the getter never returns null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.callcontrol.Call;

public class GetActiveCallsResponse extends Response {

    protected List<Call> calls;

    public List<Call> getCalls() {
        if (calls == null) {
            calls = new ArrayList<Call>();
        }
        return calls;
    }

    public void setCalls(List<Call> calls) {
        this.calls = calls;
    }
}
