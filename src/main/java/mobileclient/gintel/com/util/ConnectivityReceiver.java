/*
 * Turns each connectivity-change broadcast into a MessageEvent on the default EventBus; the owner
 * calls register to start and unregister to stop, both on the context given to the constructor.
 */
package mobileclient.gintel.com.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;

import mobileclient.gintel.com.events.MessageEvent;

/**
 * Posts 2 when the connection is lost and 3 when it is back. Registering delivers the current
 * state at once.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private final Context mContext;

    public ConnectivityReceiver(Context context) {
        mContext = context;
    }

    public void register() {
        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        // Unregistering before register, or twice, throws IllegalArgumentException; catching it
        // lets unregister be called at any time.
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state is read from NetworkUtil.isConnected on each broadcast, not from the intent's
        // extras.
        EventBus.getDefault().post(new MessageEvent(NetworkUtil.isConnected(context) ? 3 : 2));
    }
}
