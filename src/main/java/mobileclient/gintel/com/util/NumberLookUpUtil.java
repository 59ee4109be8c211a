/*
 * Shows and removes a system overlay window holding a NumberLookupLayout for an incoming number.
 * The WindowManager and the current view live in static fields shared by both methods, so
 * removeCallOverlay uses whatever the last load stored, and each load removes the previous view
 * before adding a new one. Window position comes from the display_position preference.
 */
package mobileclient.gintel.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import mobileclient.gintel.com.request.Configurations;
import mobileclient.gintel.com.view.NumberLookupLayout;

public class NumberLookUpUtil {

    private static String TAG = "NumberLookUpUtil";
    protected static WindowManager wm;
    protected static NumberLookupLayout numberLookupLayout;

    public static void loadNumberLookUpOverlay(String callingNumber, Context mContext) {
        Log.d(TAG, "loadNumberLookUpOverlay()");
        SharedPreferences prefsRetrieve = PreferenceManager.getDefaultSharedPreferences(mContext);

        //for api 23+, first check if permission is granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
            // Adding an overlay window without this permission fails on these versions, so the
            // show_number_lookup preference is turned off and nothing is added.
            prefsRetrieve.edit().putBoolean("show_number_lookup", false).apply();
            return;
        }
        // From O on, TYPE_APPLICATION_OVERLAY is the window type apps must use for overlays, so it
        // replaces the older phone type.
        int layoutFlag = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable and not touch-modal, so key input stays with the app underneath and
        // touches outside the view pass through; the lock-screen flags let it appear and wake the
        // screen while the device is locked.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSPARENT);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // Defaults to Top when unset; a stored value must be an exact Positions constant name for
        // valueOf to accept it.
        Configurations.Positions position = Configurations.Positions.valueOf(prefsRetrieve.getString("display_position", Configurations.Positions.Top.name()));
        if (position == Configurations.Positions.Top) {
            params.gravity = Gravity.TOP;
        } else if (position == Configurations.Positions.Middle) {
            params.gravity = Gravity.CENTER_VERTICAL;
        } else if (position == Configurations.Positions.Bottom) {
            params.gravity = Gravity.BOTTOM;
        }
        // An overlay still shown for an earlier call is removed first. The lookup text is filled
        // in once the layout's requests answer.
        removeCallOverlay();
        numberLookupLayout = new NumberLookupLayout(callingNumber, mContext);
        wm.addView(numberLookupLayout, params);
    }

    public static void removeCallOverlay() {
        if (numberLookupLayout != null) {
            wm.removeView(numberLookupLayout);
            numberLookupLayout = null;
        }
    }

}
