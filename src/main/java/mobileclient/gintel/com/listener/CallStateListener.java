package mobileclient.gintel.com.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import mobileclient.gintel.com.util.NumberLookUpUtil;

/**
 * Call state shared between the call requests and the screens. As the phone-state receiver it
 * shows the number lookup overlay while the phone rings and removes it when the phone is idle.
 */
public class CallStateListener extends BroadcastReceiver {

    private static String TAG = "CallStateListener";

    public static boolean IN_TRANSFERABLE_CALL = false;
    public static boolean IN_CONSULTATION_CALL = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d(TAG, "onReceive(" + state + ")");

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // The ringing broadcast may come without the number; only the one with it is shown.
            String callingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (!TextUtils.isEmpty(callingNumber) && prefs.getBoolean("show_number_lookup", false)) {
                NumberLookUpUtil.loadNumberLookUpOverlay(callingNumber, context);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            NumberLookUpUtil.removeCallOverlay();
        }
    }
}
