/*
 * Reply listing Subscription items; the getter creates and keeps an empty ArrayList when none was
 * set, so repeated reads return the same non-null list.
 */
package mobileclient.gintel.com.msgclient.types;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.model.authentication.Subscription;

public class GetSubscriptionsResponse extends Response {

    protected List<Subscription> subscriptions;

    public List<Subscription> getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new ArrayList<Subscription>();
        }
        return subscriptions;
    }

    public void setSubscriptions(List<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
