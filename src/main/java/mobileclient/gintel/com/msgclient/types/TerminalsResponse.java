/*
 * Reply mapping string keys to Terminal lists; when no map was set, getTerminalMap creates and
 * keeps an empty HashMap, so it never returns null, though get on an unknown key does.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.gintel.com.model.directory.Terminal;

public class TerminalsResponse extends Response {

    protected Map<String, List<Terminal>> terminalMap;

    public Map<String, List<Terminal>> getTerminalMap() {
        if (terminalMap == null) {
            terminalMap = new HashMap<String, List<Terminal>>();
        }
        return terminalMap;
    }

    public void setTerminalMap(Map<String, List<Terminal>> terminalMap) {
        this.terminalMap = terminalMap;
    }
}
