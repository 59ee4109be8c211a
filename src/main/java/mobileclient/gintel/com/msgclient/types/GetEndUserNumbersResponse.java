/*
 * Reply listing EndUserNumber items; an unset list becomes a stored empty ArrayList on first read,
 * so the getter never returns null and added numbers stay in the reply.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.directory.EndUserNumber;

public class GetEndUserNumbersResponse extends Response {

    protected List<EndUserNumber> endUserNumbers;

    public List<EndUserNumber> getEndUserNumbers() {
        if (endUserNumbers == null) {
            endUserNumbers = new ArrayList<EndUserNumber>();
        }
        return endUserNumbers;
    }

    public void setEndUserNumbers(List<EndUserNumber> endUserNumbers) {
        this.endUserNumbers = endUserNumbers;
    }
}
