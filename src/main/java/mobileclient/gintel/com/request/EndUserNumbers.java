/*
 * Fetches and caches the user's end-user numbers and end-user access entries from MSGClient, and
 * sends edits of a single end-user number. doInBackground picks the work from params[0]: 560, 561
 * or 595. When the network is connected, it runs the matching update or edit through
 * doRequestedTask; when it is not, it rebuilds the caches from the JSON files that the update
 * methods last wrote through StorageUtil. Both caches and the private and business entries are
 * static, so every instance and the static getters share them until clearEndUserNumbers empties
 * them. Organization and login for each request come from the default SharedPreferences.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.gintel.com.model.directory.EndUserAccess;
import mobileclient.gintel.com.model.directory.EndUserNumber;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetEndUserAccessResponse;
import mobileclient.gintel.com.msgclient.types.GetEndUserNumbersResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class EndUserNumbers extends RequestTask {

    /**
     * Number sent by editEndUserNumber; only the two-argument constructor sets it, so task 561
     * needs that constructor.
     */
    private EndUserNumber mEnduserNumber;

    /**
     * Cache keyed by full number and shared by all instances; when two entries have the same full
     * number, the last one put is kept.
     */
    private static Map<String, EndUserNumber> endUserNumbers = Collections.synchronizedMap(new HashMap<String, EndUserNumber>());
    /**
     * Access entries keyed by their number, filled by updateEndUserAccessList or by its offline
     * counterpart.
     */
    private static Map<String, EndUserAccess> endUserAccessList = Collections.synchronizedMap(new HashMap<String, EndUserAccess>());
    /**
     * Last access entry seen with category 0. An update without such an entry leaves the old value
     * in place; only clearEndUserNumbers sets it back to null.
     */
    private static EndUserAccess privateNumber;
    private static EndUserAccess businessNumber;

    Context mContext;

    private static String TAG = "EndUserNumbers";

    /**
     * clearEndUserNumbers resets these timestamps to 0; nothing else in this class writes them.
     */
    public static long END_USER_NUMBERS_LAST_UPDATED = 0L;
    public static long END_USER_ACCESS_LIST_LAST_UPDATED = 0L;
    /**
     * 5*60*1000L is 300000 milliseconds, which is five minutes; the L keeps the product a long.
     */
    public final static long REFRESH_REQUIRED_TIME = 5*60*1000L;

    public EndUserNumbers(Context contx) {
        mContext = contx;
    }

    public EndUserNumbers(EndUserNumber enduserNumber, Context contx) {
        mContext = contx;
        mEnduserNumber = enduserNumber;
    }

    /**
     * Returns 562 on code 200, 104 on 403 and 103 on 401. Any other code, or any exception (which
     * is only logged), returns 0. The cache is cleared only after a 200, so a failed call leaves
     * the earlier numbers in place.
     */
    private int updateEndUserNumbers() {
        int result = 0; // error while retrieving data

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement response = MSGClient.getInstance(mContext).getEndUserNumbers(prefs.getString("organization", null), prefs.getString("login", null));
            Gson gson = new GsonBuilder().create();
            GetEndUserNumbersResponse gEUNR = gson.fromJson(response, GetEndUserNumbersResponse.class);

            if (gEUNR.getCode() == 200) {
                // Cleared before refilling so that numbers gone from the server drop out; null
                // entries in the list are skipped.
                endUserNumbers.clear();

                for (EndUserNumber enduserNumber : gEUNR.getEndUserNumbers()) {
                    if (enduserNumber != null) {
                        endUserNumbers.put(enduserNumber.getFullNumber(), enduserNumber);
                    }
                }

                // Write the message to a local file which will be used
                // for offline usage
                StorageUtil.writeToFile("EndUserNumbers", response.toString(), mContext);

                result = 562; // number update successful
            } else if (gEUNR.getCode() == 403) {
                result = 104; // service is disabled or unavailable
            } else if (gEUNR.getCode() == 401) {
                result = 103; // Authentication error
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Rebuilds the cache from the file saved by updateEndUserNumbers and returns 562 even if
     * reading or parsing fails. An exception thrown after the clear leaves the cache empty or only
     * partly filled.
     */
    private int updateOfflineEndUserNumbers() {
        try {
            String endUserNumbersString = StorageUtil.readFromFile("EndUserNumbers", mContext);
            Log.d(TAG, "response from file: " + endUserNumbersString);
            Gson gson = new GsonBuilder().create();
            GetEndUserNumbersResponse gEUNR = gson.fromJson(endUserNumbersString, GetEndUserNumbersResponse.class);

            endUserNumbers.clear();

            for (EndUserNumber enduserNumber : gEUNR.getEndUserNumbers()) {
                endUserNumbers.put(enduserNumber.getFullNumber(), enduserNumber);
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 562;
    }

    /**
     * Returns a new list, so callers can change it without touching the cache, though the entries
     * themselves are shared. An empty cache returns an empty list before the filter is read. An
     * empty filter returns every number. Otherwise it keeps numbers whose full number contains the
     * filter, ignoring case: filter "4799" keeps "+4799123456". Order follows the HashMap and is
     * not sorted.
     */
    public static List<EndUserNumber> getEndUserNumbers(String filter) {
        if (endUserNumbers.isEmpty()) {
            return new ArrayList<EndUserNumber>();
        } else if (filter.equals("")) {
            return new ArrayList<EndUserNumber>(endUserNumbers.values());
        } else {
            List<EndUserNumber> filteredEndUserNumbers = new ArrayList<EndUserNumber>();
            List<EndUserNumber> allEndUserNumbers = new ArrayList<EndUserNumber>(endUserNumbers.values());

            for (EndUserNumber enduserNumber : allEndUserNumbers) {
                if(enduserNumber.getFullNumber() != null && enduserNumber.getFullNumber().toLowerCase().contains(filter.toLowerCase())) {
                    filteredEndUserNumbers.add(enduserNumber);
                }
            }

            return filteredEndUserNumbers;
        }
    }



    /**
     * Exact key lookup; returns null when no such full number is cached.
     */
    public static EndUserNumber getEndUserNumberUsingFullNumber(String fullNumber) {
        // look up the end user number by its full number
        return endUserNumbers.get(fullNumber);
    }

    /**
     * Sends mEnduserNumber. Code 200 gives 563, 401 gives 103 so doInBackground can renew the
     * session, and any other code or an exception gives 564. Missing preferences default to empty
     * strings here, whereas the update methods pass null.
     */
    private int editEndUserNumber() {
        int result = 0;
        String login;
        String organization;

        try {
            MSGClient msgclient = MSGClient.getInstance(mContext);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            organization = prefs.getString("organization", "");
            login = prefs.getString("login", "");

            Response response = msgclient.editEndUserNumber(organization, login, mEnduserNumber);

            if (response.getCode() == 200) {
                return 563; // edit successful
            } else if (response.getCode() == 401) {
                result = 103; // authentication error
            } else {
                result = 564; // edit unsuccessful
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            result = 564; // edit unsuccessful
        }

        return result;
    }

    /**
     * Same flow as updateEndUserNumbers, applied to access entries, and it also sets the private
     * and business entries. When several entries share a category, the last one in the list wins.
     */
    private int updateEndUserAccessList() {
        int result = 0; // error occurred while retrieving users

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement response = MSGClient.getInstance(mContext).getEndUserAccess(prefs.getString("organization", null), prefs.getString("login", null));
            Gson gson = new GsonBuilder().create();
            GetEndUserAccessResponse gEUAR = gson.fromJson(response, GetEndUserAccessResponse.class);

            if (gEUAR.getCode() == 200) {

                endUserAccessList.clear();

                for (EndUserAccess endUserAccess : gEUAR.getEndUserAccessList()) {
                    if (endUserAccess != null) {

                        // category 0 is the private number, category 1 the business number
                        if (endUserAccess.getCategory() == 0) {
                            privateNumber = endUserAccess;
                        }

                        else if (endUserAccess.getCategory() == 1) {
                            businessNumber = endUserAccess;
                        }

                        endUserAccessList.put(endUserAccess.getNumber(), endUserAccess);
                    }
                }

                // Write the message to a local file which will be used
                // for offline usage
                StorageUtil.writeToFile("EndUserAccessList", response.toString(), mContext);

                result = 562; // number update successful
            } else if (gEUAR.getCode() == 403) {
                result = 104; // service is disabled or unavailable
            } else if (gEUAR.getCode() == 401) {
                result = 103; // Authentication error
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Offline counterpart that reads the "EndUserAccessList" file. It returns 562 whether or not
     * the read and parse succeed.
     */
    private int updateOfflineEndUserAccessList() {

        try {
            String endUserAccessListString = StorageUtil.readFromFile("EndUserAccessList", mContext);
            Log.d(TAG, "response from file: " + endUserAccessListString);
            Gson gson = new GsonBuilder().create();
            GetEndUserAccessResponse gEUAR = gson.fromJson(endUserAccessListString, GetEndUserAccessResponse.class);

            endUserAccessList.clear();

            for (EndUserAccess endUserAccess : gEUAR.getEndUserAccessList()) {

                if (endUserAccess.getCategory() == 0) {
                    privateNumber = endUserAccess;
                } else if (endUserAccess.getCategory() == 1) {
                    businessNumber = endUserAccess;
                }

                endUserAccessList.put(endUserAccess.getNumber(), endUserAccess);
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 562;
    }

    /**
     * Follows the same copy and filter rules as getEndUserNumbers, matching on each entry's
     * number.
     */
    public static List<EndUserAccess> getEndUserAccessList(String filter) {
        if (endUserAccessList.isEmpty()) {
            return new ArrayList<EndUserAccess>();
        } else if (filter.equals("")) {
            return new ArrayList<EndUserAccess>(endUserAccessList.values());
        } else {
            List<EndUserAccess> filteredEndUserAccessList = new ArrayList<EndUserAccess>();
            List<EndUserAccess> allEndUserAccessList = new ArrayList<EndUserAccess>(endUserAccessList.values());

            for (EndUserAccess endUserAccess : allEndUserAccessList) {
                if(endUserAccess.getNumber() != null && endUserAccess.getNumber().toLowerCase().contains(filter.toLowerCase())) {
                    filteredEndUserAccessList.add(endUserAccess);
                }
            }

            return filteredEndUserAccessList;
        }

    }

    /**
     * Null until an access entry with category 1 has been loaded online or from the file.
     */
    public static String getBusinessNumber() {
        if (businessNumber != null) {
            return businessNumber.getNumber();
        }

        return null;
    }

    public static String getPrivateNumber() {
        if (privateNumber != null) {
            return privateNumber.getNumber();
        }

        return null;
    }

    public static boolean hasPrivateNumber() {
        return privateNumber != null;
    }

    /**
     * Package-private reset of both caches, both special entries and both timestamps.
     */
    static void clearEndUserNumbers() {
        endUserNumbers.clear();
        endUserAccessList.clear();
        privateNumber = null;
        businessNumber = null;
        END_USER_ACCESS_LIST_LAST_UPDATED = 0L;
        END_USER_NUMBERS_LAST_UPDATED = 0L;
    }

    /**
     * Offline, only 560 and 595 have a cached file to read, and 561 sends nothing; every offline
     * path returns 1, whatever was loaded. Online, a 103 triggers one session renewal. Only a
     * renewal result of 100 retries the task, once, and the retry's result is returned as is, even
     * a second 103.
     */
    @Override
    protected Integer doInBackground(Integer... params) {
        int resultInt = 0;

        if (!(NetworkUtil.isConnected(mContext))) {
            // read from cache instead

            if (params[0] == 560) {
                updateOfflineEndUserNumbers();
            } else if (params[0] == 595) {
                updateOfflineEndUserAccessList();
            }

            return 1;
        }

        resultInt = doRequestedTask(params);

        // check if user's session is still valid
        // if not, renew session
        if (resultInt == 103) {
            int sessionRenewResult = Authentication.renewSession(mContext);

            // session has been renewed, retry the request
            if (sessionRenewResult == 100) {
                return doRequestedTask(params);
            }
        }

        return resultInt;
    }

    /**
     * 560 maps to the number update, 561 to the edit and 595 to the access-list update; any other
     * code returns 0.
     */
    private int doRequestedTask(Integer... params) {

        switch (params[0]) {
            case 560:
                return updateEndUserNumbers();

            case 561:
                return editEndUserNumber();

            case 595:
                return updateEndUserAccessList();

            default:
                return 0; // error
        }
    }
}
