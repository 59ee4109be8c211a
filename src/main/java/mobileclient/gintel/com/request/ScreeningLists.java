/*
 * Keeps the incoming black list, the incoming white list and the CLIR value for the signed-in user
 * in static fields shared by all instances. It reads and writes them through MSGClient's
 * name-value calls, using the organization and login taken from default SharedPreferences. Each
 * task is started with a request code in params[0], and doInBackground dispatches it through
 * doRequestedTask. When a call returns 103, it renews the session and reruns the same request
 * once. Without a network, the two list reads load the JSON cached by their last successful online
 * read.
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
import mobileclient.gintel.com.msgclient.types.GetNameValueResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class ScreeningLists extends RequestTask {
    public final static int BLACK_LIST = 1;
    public final static int WHITE_LIST = 2;

    /**
     * Server-side names of the two incoming lists and the CLIR setting; each request passes one of
     * them as the name to read or write.
     */
    private final String ARG_BLACK_LIST = "BlackListIncoming";
    private final String ARG_WHITE_LIST = "WhiteListIncoming";
    private final String ARG_CLIR = "BlockCLIR";

    private static String TAG = "ScreeningLists";

    /**
     * Shared across all instances. The update and set methods replace these references on success,
     * and clearScreeningLists empties whichever list is current.
     */
    private static List<ListEntry> whiteList = Collections.synchronizedList(new ArrayList<ListEntry>());
    private static List<ListEntry> blackList = Collections.synchronizedList(new ArrayList<ListEntry>());
    Context mContext;
    /**
     * The entries a set task uploads. Only the two-argument constructor fills it, so black or
     * white list set tasks must be built with that constructor.
     */
    private List<ListEntry> mConfigList;
    /**
     * Stays 0 until updateClir or setClir succeeds.
     */
    private static int CLIR;

    public ScreeningLists(Context context){
        this.mContext = context;
    }

    public ScreeningLists(List<ListEntry> list, Context context){
        this.mContext = context;
        this.mConfigList = list;
    }

    public static List<ListEntry> getWhiteList(){
        return whiteList;
    }

    /**
     * Reads the white list for the organization and login stored in default SharedPreferences.
     * Returns 502 on a 200 response, 103 on 401 so doInBackground can renew the session and retry,
     * and 0 on any other code or any exception.
     */
    private int updateWhiteList() {
        int code = 0;
        JsonElement jsonElement;
        GetNameValueListResponse response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            jsonElement = MSGClient.getInstance(mContext).getEndUserNameValueList(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_WHITE_LIST);

            Gson gson = new GsonBuilder().create();
            response = gson.fromJson(jsonElement, GetNameValueListResponse.class);

            if(response.getCode() == 200) {
                // Swaps the reference instead of filling the list, so a list obtained earlier from
                // getWhiteList keeps its old entries.
                whiteList = response.getEntries();
                // The raw JSON is cached only after a 200, so the offline load sees the last good
                // server answer.
                StorageUtil.writeToFile("WhiteList", jsonElement.toString(), mContext);
                return 502;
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
     * Rebuilds the white list from the cached JSON when there is no network. Read or parse errors
     * are only logged, and it returns 502 either way.
     */
    private int updateOfflineWhiteList(){
        try {
            String response = StorageUtil.readFromFile("WhiteList",mContext);
            Log.d(TAG, "response from file: " + response);

            Gson gson = new GsonBuilder().create();

            GetNameValueListResponse result = gson.fromJson(response, GetNameValueListResponse.class);
            whiteList = result.getEntries();
        } catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());

        }
        return 502;
    }


    /**
     * Uploads mConfigList as the white list. On 200 it becomes the local white list and 502 is
     * returned; 401 gives 103, and any other code or exception gives 579. No cache file is written
     * here, so the offline copy stays at the last fetched list.
     */
    private int setWhiteList() {
        int code = 0;
        Response response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            response = MSGClient.getInstance(mContext).setEndUserNameValueList(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_WHITE_LIST, mConfigList);

            if(response.getCode() == 200) {
                whiteList = mConfigList;
                return 502;
            } else {
                code = response.getCode();
            }

        } catch (Exception e){
            Crashlytics.logException(e);
           return 579;
        }

        if(code == 401){
            return 103;
        }
        return 579;
    }




    public static List<ListEntry> getBlackList(){
        return blackList;
    }

    /**
     * Same flow as updateWhiteList but for the black list, with 551 as the success code and
     * BlackList as the cache file.
     */
    private int updateBlackList() {
        int code = 0;
        JsonElement jsonElement;
        GetNameValueListResponse response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            jsonElement = MSGClient.getInstance(mContext).getEndUserNameValueList(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_BLACK_LIST);

            Gson gson = new GsonBuilder().create();
            response = gson.fromJson(jsonElement, GetNameValueListResponse.class);

            if(response.getCode() == 200) {
                blackList = response.getEntries();
                StorageUtil.writeToFile("BlackList", jsonElement.toString(), mContext);
                return 551;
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
     * Offline counterpart for the black list, returning 551 whatever happens.
     */
    private int updateOfflineBlackList(){
        try {
            String response = StorageUtil.readFromFile("BlackList",mContext);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();

            GetNameValueListResponse result = gson.fromJson(response, GetNameValueListResponse.class);
            blackList = result.getEntries();
        } catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return 551;
    }


    /**
     * Black list upload: 551 on success, 103 on 401, otherwise 580.
     */
    private int setBlackList() {
        int code = 0;
        Response response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            response = MSGClient.getInstance(mContext).setEndUserNameValueList(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_BLACK_LIST, mConfigList);

            if(response.getCode() == 200) {
                blackList = mConfigList;
                return 551;
            } else {
                code = response.getCode();
            }

        } catch (Exception e){
            Crashlytics.logException(e);
            return 580;
        }

        if(code == 401){
            return 103;
        }
        return 580;
    }




    public static void clearScreeningLists(){
        whiteList.clear();
        blackList.clear();
    }

    public static int getClir(){
        return CLIR;
    }

    /**
     * Fetches the CLIR value. A 200 with value "2" sets CLIR to 2; a 200 with a null value keeps
     * the old CLIR yet still returns 559. A non-numeric value throws in parseInt and ends in the
     * catch, returning 0.
     */
    private int updateClir() {
        int code = 0;
        GetNameValueResponse response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            response = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_CLIR);

            if(response.getCode() == 200) {
                if(response.getValue() != null) {
                    CLIR = Integer.parseInt(response.getValue());
                }
                return 559;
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
     * Sends clir as a decimal string and copies it into CLIR only after a 200; for example,
     * setClir(1) sends "1" and returns 559. Failures return 581, or 103 on 401.
     */
    private int setClir(int clir) {
        int code = 0;
        Response response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPref.getString("organization", null), sharedPref.getString("login", null), ARG_CLIR, Integer.toString(clir));

            if(response.getCode() == 200) {
                CLIR = clir;
                return 559;
            } else {
                code = response.getCode();
            }

        } catch (Exception e){
            Crashlytics.logException(e);
            return 581;
        }

        if(code == 401){
            return 103;
        }
        return 581;
    }


    @Override
    protected Integer doInBackground(Integer... params) {
        // Without a network, only the two list reads (552 and 537) fall back to the cache, and
        // every other request does nothing. The task then returns 1, not the list's success code.
        if(!NetworkUtil.isConnected(mContext)){
            // offline: load the cached lists instead
            if(params[0] == 552){
                updateOfflineBlackList();
            }
            else if(params[0] == 537){
                updateOfflineWhiteList();
            }
            return 1;
        }

        int code = doRequestedTask(params);
        // retry once after renewing an expired session
        if(code == 103){
            // The retry runs only when renewSession returns 100; otherwise the 103 is passed on to
            // the caller.
            if(Authentication.renewSession(mContext) == 100){
                code = doRequestedTask(params);
            }
        }
        return code;
    }

    /**
     * Maps params[0] to an operation. 552 and 537 read the black and white list, 557 reads CLIR,
     * and 553 and 538 upload mConfigList. 558 writes params[1] as CLIR, so that request needs a
     * second argument. Unknown codes return 0.
     */
    public int doRequestedTask(Integer... params){
        switch (params[0]){
            case 552:
                return updateBlackList();
            case 537:
                return updateWhiteList();
            case 557:
                return updateClir();
            case 553:
                return setBlackList();
            case 538:
                return setWhiteList();
            case 558:
                return setClir(params[1]);

            default: {
                return 0;
            }
        }
    }
}
