/*
 * Loads call logs for the logged-in user and for service numbers from MSGClient, caches them in
 * static collections shared by all instances, and filters and sorts them for display.
 * doInBackground reads params[0]: 902 loads the end-user log, and 903 loads the service number
 * given to the constructor. These loads go online through doRequestedTask, or, with no network,
 * come from the JSON files that the online loads last wrote through StorageUtil. Each load
 * registers a Date adapter on a fresh Gson so that timestamps parse as epoch milliseconds. A 103
 * result leads to one session renewal and retry.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.gintel.com.model.calllog.CallLogEntry;
import mobileclient.gintel.com.model.calllog.EndUserCallLogEntry;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetCallLogResponse;
import mobileclient.gintel.com.msgclient.types.GetEndUserCallLogResponse;
import mobileclient.gintel.com.util.ListUtil;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class Logs extends RequestTask {

    /**
     * End-user log entries. updateEnduserLogs and its offline counterpart replace this reference
     * with the parsed list rather than adding to it.
     */
    private static List<EndUserCallLogEntry> endUserLogs = Collections.synchronizedList(new ArrayList<EndUserCallLogEntry>());
    /**
     * Service-number logs keyed by service number; a successful load replaces the list under its
     * own key only.
     */
    private static Map<String, List<CallLogEntry>> serviceNumberLogs = Collections.synchronizedMap(new HashMap<String, List<CallLogEntry>>());

    public static long END_USER_LOGS_LAST_UPDATED = 0L;
    public static long SERVICE_NUMBER_LOGS_LAST_UPDATED = 0L;
    /**
     * 300000 milliseconds, five minutes.
     */
    public final static long REFRESH_REQUIRED_TIME = 5*60*1000L;

    Context mContext;
    /**
     * Set only by the ServiceNumber constructor, so task 903 needs that constructor; the list then
     * holds one number.
     */
    private List<ServiceNumber> mServiceNumbers;

    private static String TAG = "Logs";

    public Logs(Context contx) {
        mContext = contx;
    }

    public Logs(ServiceNumber serviceNumber, Context contx) {
        mServiceNumbers = new ArrayList<ServiceNumber>();
        mServiceNumbers.add(serviceNumber);
        mContext = contx;
    }

    /**
     * Returns the shared map itself, not a copy, so a caller's changes reach the cache.
     */
    public static Map<String, List<CallLogEntry>> getServiceNumberLogs() {
        return serviceNumberLogs;
    }

    /**
     * An unknown service number gives a new empty list. An empty filter returns the cached list
     * sorted by ListUtil. Otherwise an entry is kept when its number or its display name contains
     * the filter, ignoring case; the number is the generic number, or the A number when that is
     * null. For example, filter "an" keeps an entry whose name formats to "Anna". The else-if adds
     * each entry at most once.
     */
    public static List<CallLogEntry> getServiceNumberLogs(String serviceNumber, String filter, Context mContext) {
        List<CallLogEntry> serviceNumberCallLogEntryList = serviceNumberLogs.get(serviceNumber);

        if (serviceNumberCallLogEntryList != null) {
            if (filter.equals("")) {

                return ListUtil.sortList(serviceNumberCallLogEntryList, mContext);
            } else {
                List<CallLogEntry> filteredServiceNumberCallLog = new ArrayList<CallLogEntry>();
                for (CallLogEntry callLogEntry : serviceNumberCallLogEntryList) {
                    String name = NameUtil.formatNameForDisplay(callLogEntry.getFirstName(), callLogEntry.getLastName());
                    String number = callLogEntry.getGenericNumber() == null ? callLogEntry.getANumber() : callLogEntry.getGenericNumber();

                    if(number != null && number.toLowerCase().contains(filter.toLowerCase())) {
                        filteredServiceNumberCallLog.add(callLogEntry);
                    } else if(name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                        filteredServiceNumberCallLog.add(callLogEntry);
                    }
                }

                return ListUtil.sortList(filteredServiceNumberCallLog, mContext);
            }
        } else {
            return new ArrayList<CallLogEntry>();
        }
    }

    /**
     * Returns the result of the last number (the list holds one), so a 103 renews the session.
     */
    private int updateServiceNumberListLogs() {
        int result = 406;

        for(ServiceNumber serviceNumber : mServiceNumbers) {
            result = updateServiceNumberLogs(serviceNumber);
        }

        return result;
    }

    /**
     * Requests one service number's log with empty strings as the last two arguments. On a 200,
     * the cache entry and the file named "ServiceNumberLogs" plus the number are written only for
     * a non-empty list, so an empty answer keeps the earlier log, yet 406 is still returned. Code
     * 401 gives 103, 403 gives 104, and any other code or an exception gives 0.
     */
    private int updateServiceNumberLogs(ServiceNumber serviceNumber) {
        int result = 0; // error retrieving log

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement response = MSGClient.getInstance(mContext).getServiceNumberCallLog(prefs.getString("organization", null), prefs.getString("login", null), serviceNumber.getNumber(), "", "");

            // parse the date properly
            GsonBuilder gsonb = new GsonBuilder();
            // Reads each Date field as a JSON number of milliseconds since the epoch, so 0 becomes
            // the start of 1970 UTC. A non-number value throws, and the catch below logs it.
            gsonb.registerTypeAdapter(Date.class,  new JsonDeserializer<Date>()
            {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException
                {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });

            Gson gson = gsonb.create();
            GetCallLogResponse gCLR = gson.fromJson(response, GetCallLogResponse.class);

            if (gCLR.getCode() == 200) {
                List<CallLogEntry> serviceNumberCallLogEntryList = gCLR.getCallLog();

                if (serviceNumberCallLogEntryList != null && serviceNumberCallLogEntryList.size() > 0) {
                    serviceNumberLogs.put(serviceNumber.getNumber(), serviceNumberCallLogEntryList);

                    //Write call LogEntry Notifications to a file which will be used
                    //for offline viewing
                    StorageUtil.writeToFile("ServiceNumberLogs" + serviceNumber.getNumber(), response.toString(), mContext);
                }

                result = 406; // Service Number call log retrieval successful
            } else if (gCLR.getCode() == 401) {
                result = 103; // authentication error
            } else if (gCLR.getCode() == 403) {
                result = 104; // service is disabled or unavailable
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return result;
    }

    /**
     * Loads each service number from its own file and returns 406 whatever each read produced.
     */
    private int updateOfflineServiceNumberListLogs() {

        for(ServiceNumber serviceNumber : mServiceNumbers) {
            updateOfflineServiceNumberLogs(serviceNumber);
        }

        return 406;
    }

    /**
     * A missing or empty cached list leaves the map entry unchanged; read and parse errors are
     * only logged.
     */
    private int updateOfflineServiceNumberLogs(ServiceNumber serviceNumber) {
        try {
            String serviceNumberLogsString = StorageUtil.readFromFile("ServiceNumberLogs" + serviceNumber.getNumber(), mContext);
            Log.d(TAG, "response from file: " + serviceNumberLogsString);

            // parse the date properly
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class,  new JsonDeserializer<Date>()
            {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException
                {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });

            Gson gson = gsonb.create();
            GetCallLogResponse gCLR = gson.fromJson(serviceNumberLogsString, GetCallLogResponse.class);
            List<CallLogEntry> serviceNumberCallLogEntryList = gCLR.getCallLog();

            if (serviceNumberCallLogEntryList != null && serviceNumberCallLogEntryList.size() > 0) {
                serviceNumberLogs.put(serviceNumber.getNumber(),serviceNumberCallLogEntryList);
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 406;
    }

    /**
     * An empty filter sorts the whole cache. Otherwise matching works as in getServiceNumberLogs,
     * except that the name comes from the device contact for the peer number and the fallback
     * number is the peer number. The result is always a sorted list.
     */
    public static List<EndUserCallLogEntry> getEndUserLogs(String filter, Context mContext) {
        if (filter.equals("")) {
            return ListUtil.sortList(endUserLogs, mContext);
        } else {
            List<EndUserCallLogEntry> filteredEndUserLog = new ArrayList<EndUserCallLogEntry>();
            for (EndUserCallLogEntry endUserCallLogEntry : endUserLogs) {
                String name = NameUtil.getContactName(endUserCallLogEntry.getPeerNumber(), mContext);
                String number = endUserCallLogEntry.getGenericNumber() == null ? endUserCallLogEntry.getPeerNumber() : endUserCallLogEntry.getGenericNumber();

                if(number != null && number.toLowerCase().contains(filter.toLowerCase())) {
                    filteredEndUserLog.add(endUserCallLogEntry);
                } else if(name != null && name.toLowerCase().contains(filter.toLowerCase())) {
                    filteredEndUserLog.add(endUserCallLogEntry);
                }
            }

            return ListUtil.sortList(filteredEndUserLog, mContext);
        }
    }

    /**
     * Requests the user's log. On a 200 it replaces the cache with the parsed list, saves the raw
     * JSON to "EndUserLogs" and returns 904. Code 401 gives 103 and 403 gives 104. Any other code,
     * or an exception, gives 0 and keeps the old list.
     */
    private int updateEnduserLogs() {

        int result = 0; // error retrieving log

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement response = MSGClient.getInstance(mContext).getEndUserCallLog(prefs.getString("organization", null), prefs.getString("login", null), "", "");

            // parse the date properly
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class,  new JsonDeserializer<Date>()
            {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException
                {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });

            Gson gson = gsonb.create();
            GetEndUserCallLogResponse gEUCLR = gson.fromJson(response, GetEndUserCallLogResponse.class);

            if (gEUCLR.getCode() == 200) {
                endUserLogs = gEUCLR.getCallLog();

                //Write call LogEntry Notifications to a file which will be used
                //for offline viewing
                StorageUtil.writeToFile("EndUserLogs", response.toString(), mContext);

                result = 904; // call log update successful
            } else if (gEUCLR.getCode() == 401) {
                result = 103; // session has expired
            } else if (gEUCLR.getCode() == 403) {
                result = 104; // service is disabled or unavailable
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return result;

    }

    /**
     * Replaces the cache with the list parsed from "EndUserLogs" and returns 904 even when reading
     * or parsing fails.
     */
    private int updateOfflineEndUserLogs() {
        try {
            String endUserLogsString = StorageUtil.readFromFile("EndUserLogs", mContext);
            Log.d(TAG, "response from file: " + endUserLogsString);

            // parse the date properly
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class,  new JsonDeserializer<Date>()
            {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException
                {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });

            Gson gson = gsonb.create();
            GetEndUserCallLogResponse gEUCLR = gson.fromJson(endUserLogsString, GetEndUserCallLogResponse.class);

            endUserLogs = gEUCLR.getCallLog();

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 904;
    }

    /**
     * Clears both caches in place and resets both timestamps to 0.
     */
    public static void clearLogs() {
        endUserLogs.clear();
        serviceNumberLogs.clear();
        END_USER_LOGS_LAST_UPDATED = 0L;
        SERVICE_NUMBER_LOGS_LAST_UPDATED = 0L;
    }

    /**
     * Offline, 902 and 903 load from files and every code returns 1; other codes load nothing.
     * Online, a 103 leads to one renewal, and only a renewal result of 100 brings one retry, whose
     * result is returned unchanged.
     */
    @Override
    protected Integer doInBackground(Integer... params) {

        int resultInt = 0;

        // check if the user is connected to the network
        if (!(NetworkUtil.isConnected(mContext))) {
            // read from cache to obtain logs offline
            if(params[0] == 902) {
                updateOfflineEndUserLogs();
            } else if(params[0] == 903) {
                updateOfflineServiceNumberListLogs();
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
     * 902 loads the end-user log and 903 the service-number logs; any other code returns 0.
     */
    private int doRequestedTask(Integer... params) {
        switch (params[0]) {
            case 902:
                return updateEnduserLogs();

            case 903:
                return updateServiceNumberListLogs();

            default:
                return 0; // error
        }
    }
}
