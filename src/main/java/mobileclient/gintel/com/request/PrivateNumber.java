/*
 * Reads and writes two per-user boolean settings on the server, absence and time routing activated
 * for mobile, and keeps their last known values in static flags that any caller can query.
 * doInBackground maps params[0] 530 and 532 to fetching a setting and 531 and 533 to writing the
 * constructor's configEnabled value. There is no offline cache: without a connection it returns 1
 * and leaves both flags untouched. A 401 reply becomes 103, which triggers one session renewal and
 * one retry. clearPrivateNumberData resets both flags to false.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetAbsenceActivatedForMobileResponse;
import mobileclient.gintel.com.msgclient.types.GetTimeRoutingActivatedForMobileResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;

public class PrivateNumber extends RequestTask {

    /**
     * Used only by the two write operations; the fetch operations ignore it.
     */
    private boolean mConfigEnabled;
    Context mContext;
    /**
     * Static, so shared across all instances; both stay false until a fetch or write succeeds, and
     * clearPrivateNumberData returns them to false.
     */
    private static boolean mAbsenceActivatedForMobile;
    private static boolean mTimeRoutingActivatedForMobile;

    public PrivateNumber(boolean configEnabled, Context mContext) {
        this.mContext = mContext;
        this.mConfigEnabled = configEnabled;
    }

    public static boolean isAbsenceActivatedForMobile(){
        return mAbsenceActivatedForMobile;
    }

    /**
     * On 200 copies the server's value into the flag and returns 504; on 401 returns 103; any
     * other code or an exception returns 0 and keeps the old flag.
     */
    private int updateAbsenceActivatedForMobile(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetAbsenceActivatedForMobileResponse response = MSGClient.getInstance(mContext).getAbsenceActivatedForMobile(
                    prefs.getString("organization", null),
                    prefs.getString("login", null)
            );
            if(response.getCode() == 200) {
                mAbsenceActivatedForMobile = response.isEnabled();
                result = 504;
            } else {
                if(response.getCode() == 401) {
                    result = 103;
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * The flag changes only after the server answers 200, so a failed write leaves the previous
     * value. Example: with configEnabled true and a 200 reply, the flag becomes true and 504 is
     * returned, the same code as a successful fetch. Other codes and exceptions give 578.
     */
    private int setAbsenceActivatedForMobile(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            Response response = MSGClient.getInstance(mContext).setAbsenceActivatedForMobile(
                    prefs.getString("organization", null),
                    prefs.getString("login", null), mConfigEnabled
            );

            if(response.getCode() == 200) {
                mAbsenceActivatedForMobile = mConfigEnabled;
                result = 504;

            } else {
                if(response.getCode() == 401){
                    result = 103;
                } else {
                    result = 578;
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            result = 578;
        }
        return result;
    }

    public static boolean isTimeRoutingActivatedForMobile(){
        return mTimeRoutingActivatedForMobile;
    }

    /**
     * Same pattern as the absence fetch, but a success returns 510.
     */
    private int updateTimeRoutingActivatedForMobile(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetTimeRoutingActivatedForMobileResponse response = MSGClient.getInstance(mContext).getTimeRoutingActivatedForMobile(
                    prefs.getString("organization", null),
                    prefs.getString("login", null)
            );
            if(response.getCode() == 200) {
                mTimeRoutingActivatedForMobile = response.isEnabled();
                result = 510;
            } else {
                if(response.getCode() == 401) {
                    result = 103;
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * Mirrors the absence write: success sets the flag and returns 510, 401 gives 103, and every
     * other failure gives 577.
     */
    private int setTimeRoutingActivatedForMobile(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            Response response = MSGClient.getInstance(mContext).setTimeRoutingActivatedForMobile(
                    prefs.getString("organization", null),
                    prefs.getString("login", null), mConfigEnabled
            );

            if(response.getCode() == 200) {
                mTimeRoutingActivatedForMobile = mConfigEnabled;
                result = 510;

            } else {
                if(response.getCode() == 401){
                    result = 103;
                } else {
                    result = 577;
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            result = 577;
        }
        return result;
    }

    public static void clearPrivateNumberData() {
        mAbsenceActivatedForMobile = false;
        mTimeRoutingActivatedForMobile = false;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int result = 0;

        // Checked before any request, so an offline call returns 1 without reaching
        // doRequestedTask.
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }

        result = doRequestedTask(params);

        // on an authentication error, renew the session and retry once
        if (result == 103) {
            if (Authentication.renewSession(mContext) == 100) {
                result = doRequestedTask(params);
            }
        }
        return result;
    }

    /**
     * params must be non-empty; a code outside 530 to 533 performs nothing and returns 0.
     */
    private int doRequestedTask(Integer... params) {
        int result = 0;

        switch(params[0]){
            case 530:
                result = updateAbsenceActivatedForMobile();
                break;
            case 531:
                result = setAbsenceActivatedForMobile();
                break;
            case 532:
                result = updateTimeRoutingActivatedForMobile();
                break;
            case 533:
                result = setTimeRoutingActivatedForMobile();
                break;

        }

        return result;
    }
}
