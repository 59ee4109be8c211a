/*
 * Reply listing ServiceNumber items; an unset list is created empty on first read and kept, so the
 * getter never returns null and additions remain in the reply.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.directory.ServiceNumber;

public class GetServiceNumbersResponse extends Response {

    protected List<ServiceNumber> serviceNumbers;

    public List<ServiceNumber> getServiceNumbers() {
        if (serviceNumbers == null) {
            serviceNumbers = new ArrayList<ServiceNumber>();
        }
        return serviceNumbers;
    }

    public void setServiceNumbers(List<ServiceNumber> serviceNumbers) {
        this.serviceNumbers = serviceNumbers;
    }
}
