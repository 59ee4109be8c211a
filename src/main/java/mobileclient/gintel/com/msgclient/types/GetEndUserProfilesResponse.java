/*
 * Reply listing EndUserProfile items; the getter turns a null list into a new empty ArrayList held
 * by the reply, so repeated calls return the same list, never null.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.configuration.EndUserProfile;

public class GetEndUserProfilesResponse extends Response {

    protected List<EndUserProfile> endUserProfiles;

    public List<EndUserProfile> getEndUserProfiles() {
        if (endUserProfiles == null) {
            endUserProfiles = new ArrayList<EndUserProfile>();
        }
        return endUserProfiles;
    }

    public void setEndUserProfiles(List<EndUserProfile> endUserProfiles) {
        this.endUserProfiles = endUserProfiles;
    }
}
