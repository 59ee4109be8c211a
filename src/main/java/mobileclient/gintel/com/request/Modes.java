/*
 * Fetches the user's list of modes from the server, caches the raw reply in a file for offline
 * use, and sends a chosen mode back to the server. The fetched list is static and shared by every
 * instance, while each instance carries the Context and, for setting, the Mode to send.
 * doInBackground picks the operation from params[0]: 216 refreshes the list and 217 sets the mode.
 * Offline it returns 1 at once, first loading the cached list only for 216. When a result is 103,
 * it renews the session and retries once.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.gintel.com.model.absence.Mode;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetModesResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class Modes extends RequestTask {

    private static String TAG = "Modes";
    public static long LAST_UPDATED = 0;
    /**
     * Equals 300000 ms, that is five minutes; clearModes resets the paired LAST_UPDATED to 0.
     */
    public static final long REFRESH_REQUIRED_TIME = 5 * 60 * 1000;

    /**
     * The list is static and shared by all instances; getModes hands out this reference, which
     * updateModes and updateOfflineModes replace with a new list rather than refill.
     */
    private static List<Mode> modes = Collections.synchronizedList(new ArrayList<Mode>());

    Context mContext;
    private Mode mMode;

    public Modes(Mode mode, Context context){
        mContext = context;
        mMode = mode;
    }

    public static List<Mode> getModes(){
        return modes;
    }

    /**
     * Linear search returning the first mode whose getMode() equals modeId, or null when none
     * matches or the list is empty.
     */
    public static Mode getMode(int modeId) {
        for (Mode m : modes) {
            if (modeId == m.getMode()) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns 512 on 200 and 103 on 401; any other code or any exception, such as a parse failure,
     * leaves 0 and keeps the current list.
     */
    private int updateModes() {
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement jsonResponse = MSGClient.getInstance(mContext).getModes(
                    prefs.getString("organization", null),
                    prefs.getString("login", null)
            );
            Gson gson = new GsonBuilder().create();
            GetModesResponse response = gson.fromJson(jsonResponse, GetModesResponse.class);
            if(response.getCode() == 200){

                modes = response.getModes();
                // cached so the modes can be shown while offline
                StorageUtil.writeToFile("Modes", jsonResponse.toString(), mContext);
                result = 512;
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
     * Reads the file written by updateModes; a missing file or bad JSON is only logged and leaves
     * the list as it was, yet 512 is returned either way.
     */
    private int updateOfflineModes(){
        try{
            String offlineResponse = StorageUtil.readFromFile("Modes", mContext);
            Log.d(TAG, "response from file: " + offlineResponse);
            Gson gsonOffline = new GsonBuilder().create();
            GetModesResponse responseOffline = gsonOffline.fromJson(offlineResponse, GetModesResponse.class);
            modes = responseOffline.getModes();
        }catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 512;
    }

    /**
     * Unlike updateModes, every failure other than 401, including exceptions, maps to 576, so this
     * never returns 0.
     */
    private int setMode(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setMode(
                    prefs.getString("organization", null),
                    prefs.getString("login", null),
                    mMode
            );

            if(response.getCode() == 200) {
                result = 511;
            } else {
                if(response.getCode() == 401){
                    result = 103;
                } else {
                    result = 576;
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            result = 576;
        }
        return result;
    }

    public static void clearModes(){
        // Empties the shared list in place, so references already handed out by getModes see it
        // empty too.
        modes.clear();
        LAST_UPDATED = 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int result = 0;

        if (!NetworkUtil.isConnected(mContext)) {
            // Only the refresh operation has an offline fallback; setting a mode offline just
            // returns 1 with no request made.
            if (params[0] == 216) {
                updateOfflineModes();
            }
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
     * params must hold at least one value; a code other than 216 or 217 sends nothing and yields
     * 0.
     */
    private int doRequestedTask(Integer... params) {
        int result = 0;

        switch(params[0]){
            case 216:
                result = updateModes();
                break;
            case 217:
                result = setMode();
                break;
        }

        return result;
    }
}
