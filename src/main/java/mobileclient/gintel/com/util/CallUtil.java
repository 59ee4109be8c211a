package mobileclient.gintel.com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;

import com.crashlytics.android.Crashlytics;

/**
 * Hangs up the phone's own calls once the server has taken them over. Does nothing where the
 * platform does not permit it.
 */
public class CallUtil {

    private static CallUtil instance;

    private final Context mContext;

    private CallUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CallUtil getInstance(Context context) {
        if (instance == null) instance = new CallUtil(context);
        return instance;
    }

    public void endAllCalls() {
        // each endCall ends the foreground call; a few rounds end held calls too
        for (int i = 0; i < 5; i++) {
            if (!endCall()) break;
        }
    }

    public void endActiveCall() {
        endCall();
    }

    private boolean endCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)
            return false;
        try {
            TelecomManager telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
            return telecomManager != null && telecomManager.endCall();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return false;
    }
}
