/*
 * Holds the user's working-hours entries in a static shared list. The list is read from or written
 * to the server's WorkingHours name-value list, for the organization and login in default
 * SharedPreferences. doInBackground handles 554 (read) and 555 (write); offline, 554 loads the
 * cached JSON file instead and 1 is returned. A 103 from either request causes one session renewal
 * and, if that returns 100, one rerun. Both a successful read and a successful write refresh the
 * cache file.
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

import mobileclient.gintel.com.model.namevalue.ListEntry;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetNameValueListResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class WorkingHours extends RequestTask {
    private final String ARG_WORKING_HOURS = "WorkingHours";
    private static String TAG = "WorkingHours";

    /**
     * Replaced wholesale by a successful read, write or offline load. getWorkingHours returns the
     * current reference, so a list obtained before a replacement keeps its old entries.
     */
    private static List<ListEntry> mWorkingHours = Collections.synchronizedList(new ArrayList<ListEntry>());
    Context mContext;
    /**
     * The list a 555 request uploads, set by the constructor.
     */
    private List<ListEntry> mConfigHours;

    public WorkingHours(List<ListEntry> list, Context context){
        this.mContext = context;
        this.mConfigHours = list;
    }


    public static List<ListEntry> getWorkingHours(){
        return mWorkingHours;
    }

    /**
     * Returns 556 on 200, 103 on 401, and 0 on any other code or exception; on failure the local
     * list is left as it was.
     */
    private int updateWorkingHours() {
        int code = 0;
        JsonElement jsonElement;
        GetNameValueListResponse response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            jsonElement = MSGClient.getInstance(mContext).getEndUserNameValueList(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_WORKING_HOURS);

            Gson gson = new GsonBuilder().create();
            response = gson.fromJson(jsonElement, GetNameValueListResponse.class);

            if(response.getCode() == 200) {
                mWorkingHours = response.getEntries();
                // Cached only on a 200, so the offline load sees the last good response or set.
                StorageUtil.writeToFile("WorkingHours", jsonElement.toString(), mContext);
                return 556;
            } else {
                code = response.getCode();
            }

        } catch (Exception e){
            Crashlytics.logException(e);
            return 0;
        }

        if(code == 401){
            return 103;
        }
        return 0;
    }

    /**
     * Errors are only logged; the return is 556 whether or not the file was read.
     */
    private int updateOfflineWorkingHours(){
        try {
            String response = StorageUtil.readFromFile("WorkingHours",mContext);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();

            GetNameValueListResponse result = gson.fromJson(response, GetNameValueListResponse.class);

            mWorkingHours = result.getEntries();
        } catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return 556;
    }


    /**
     * Returns 556 on 200, 103 on 401, and 586 for any other code or exception.
     */
    private int setWorkingHours() {
        int code = 0;
        Response response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            response = MSGClient.getInstance(mContext).setEndUserNameValueList(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_WORKING_HOURS, mConfigHours);

            if(response.getCode() == 200) {
                // Replaced only after the server accepts it. This stores the caller's list itself,
                // not a copy. The cache file follows, for the offline load.
                mWorkingHours = mConfigHours;
                // Wrapped in the same response type the read path caches, so
                // updateOfflineWorkingHours can parse either file through getEntries.
                GetNameValueListResponse cached = new GetNameValueListResponse();
                cached.setEntries(mConfigHours);
                StorageUtil.writeToFile("WorkingHours", new GsonBuilder().create().toJson(cached), mContext);

                return 556;
            } else {
                code = response.getCode();
            }

        } catch (Exception e){
            Crashlytics.logException(e);
            return 586;
        }

        if(code == 401){
            return 103;
        }
        return 586;
    }

    public static void clearWorkingHours(){
        mWorkingHours.clear();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Only 554 has an offline fallback; a 555 write is dropped when there is no network.
        if(!NetworkUtil.isConnected(mContext)){
            // offline: load the cached working hours instead
            if(params[0] == 554){
                updateOfflineWorkingHours();
            }
            return 1;
        }

        int code = doRequestedTask(params);
        // retry once after renewing an expired session
        if(code == 103){
            // Runs only when renewSession returns 100; otherwise the 103 is returned as is.
            if(Authentication.renewSession(mContext) == 100){
                code = doRequestedTask(params);
            }
        }
        return code;
    }

    /**
     * 554 reads and 555 writes; any other code returns 0.
     */
    private int doRequestedTask(Integer... params){
        switch (params[0]){
            case 554:
                return updateWorkingHours();
            case 555:
                return setWorkingHours();

            default: {
                return 0;
            }
        }
    }
}
