/*
 * Reply listing QueueAgent items; getAgents creates and stores an empty ArrayList when none was
 * set, so callers never see null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.queue.QueueAgent;

public class GetQueueAgentsResponse extends Response {

    protected List<QueueAgent> agents;

    public List<QueueAgent> getAgents() {
        if (agents == null) {
            agents = new ArrayList<QueueAgent>();
        }
        return agents;
    }

    public void setAgents(List<QueueAgent> agents) {
        this.agents = agents;
    }
}
