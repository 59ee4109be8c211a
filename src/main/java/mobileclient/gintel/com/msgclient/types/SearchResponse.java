/*
 * Reply holding plain string results; getResults creates and keeps an empty ArrayList when none
 * was set, so it never returns null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

public class SearchResponse extends Response {

    protected List<String> results;

    public List<String> getResults() {
        if (results == null) {
            results = new ArrayList<String>();
        }
        return results;
    }

    public void setResults(List<String> results) {
        this.results = results;
    }
}
