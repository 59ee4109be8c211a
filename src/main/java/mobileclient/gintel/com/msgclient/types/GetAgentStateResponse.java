/*
 * Reply carrying one AgentState beside the inherited code; getAgentState returns null until a
 * state is set.
 */
package mobileclient.gintel.com.msgclient.types;

import mobileclient.gintel.com.model.queue.AgentState;

public class GetAgentStateResponse extends Response {

    protected AgentState agentState;

    public AgentState getAgentState() {
        return agentState;
    }

    public void setAgentState(AgentState agentState) {
        this.agentState = agentState;
    }
}
