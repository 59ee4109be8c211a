/*
 * Keeps a cache of service numbers keyed by number, loaded from the server for the organization
 * and login in default SharedPreferences, or from a cached JSON file when offline. doInBackground
 * accepts request 410; on 103 it renews the session and reruns the request once. The static
 * lookups (search, exact lookup and tag match) read the shared map, so they find nothing until a
 * load has filled it. clearServiceNumbers empties the map and resets LAST_UPDATED.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetServiceNumbersResponse;
import mobileclient.gintel.com.util.ListUtil;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class ServiceNumbers extends RequestTask {
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    public static final long REFRESH_REQUIRED_TIME = 5 * 60 * 1000;

    /**
     * clearServiceNumbers sets it back to 0.
     */
    public static long LAST_UPDATED = 0;

    private static String TAG = "ServiceNumbers";

    /**
     * Keyed by ServiceNumber.getNumber(), so if two entries share a number, only the last one put
     * is kept.
     */
    private static Map<String, ServiceNumber> serviceNumbers = Collections.synchronizedMap(new HashMap<String, ServiceNumber>());
    Context mContext;

    public ServiceNumbers(Context context){
        this.mContext = context;
    }

    /**
     * Returns a new sorted list. An empty searchValue returns every entry. Otherwise an entry
     * matches when its number or name contains searchValue, ignoring case, so "55" matches the
     * number "+4755512". searchValue must be non-null once the map has entries. With an empty map
     * the result is an empty list.
     */
    public static List<ServiceNumber> getServiceNumbers(String searchValue, Context context){

        if(!serviceNumbers.isEmpty()) {
            if(searchValue.equals("")) {
                return ListUtil.sortList(new ArrayList<ServiceNumber>(serviceNumbers.values()), context);
            }

            List<ServiceNumber> results = new ArrayList<>();

            // Copying through the constructor takes a snapshot under the map's lock, so the loop
            // needs no manual synchronization.
            List<ServiceNumber> serviceNumberList = new ArrayList<>(
                    serviceNumbers.values());
            for(ServiceNumber serviceNumber: serviceNumberList){
                if((serviceNumber.getNumber() != null && serviceNumber.getNumber().toLowerCase().contains(searchValue.toLowerCase())) || (serviceNumber.getName() != null && serviceNumber.getName().toLowerCase().contains(searchValue.toLowerCase()))){
                    results.add(serviceNumber);
                }

            }
            return ListUtil.sortList(results, context);
        }
        return new ArrayList<>();
    }


    public static ServiceNumber getServiceNumber(String number) {
        return serviceNumbers.get(number);
    }

    public static boolean isServiceNumber(String number){
        return serviceNumbers.containsKey(number);
    }

    /**
     * Returns the first entry whose pattern appears in tags, in the map's iteration order, which
     * HashMap does not define. An empty tags array matches any entry, so the first one iterated
     * comes back. No match, or an empty map, gives null.
     */
    public static ServiceNumber getFirstServiceNumber(String[] tags){
        if(!serviceNumbers.isEmpty()) {

            List<String> tagList = Arrays.asList(tags);
            for (ServiceNumber serviceNumber : new ArrayList<ServiceNumber>(serviceNumbers.values())) {
                if((tagList.size() >= 1 && !tagList.contains(serviceNumber.getPattern()))){
                    continue;
                }
                return serviceNumber;
            }
            return null;
        }
        return null;
    }

    public static boolean isServiceNumberListEmpty(){
      return serviceNumbers.isEmpty();
    }

    /**
     * Replaces the whole map only on a 200, so on failure the previous entries stay. Returns 405
     * on success, 103 on 401, otherwise 0.
     */
    private int updateServiceNumbers() {
        int code = 0;
        JsonElement jsonElement;
        GetServiceNumbersResponse response;

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

            jsonElement = MSGClient.getInstance(mContext).getServiceNumbers(sharedPref.getString("organization", null), sharedPref.getString("login", null));

            Gson gson = new GsonBuilder().create();
            response = gson.fromJson(jsonElement, GetServiceNumbersResponse.class);
            if(response.getCode() == 200) {
                serviceNumbers.clear();

                for(ServiceNumber serviceNumber : response.getServiceNumbers()){
                    serviceNumbers.put(serviceNumber.getNumber(), serviceNumber);
                }
                // The raw JSON is kept for updateOfflineServiceNumbers.
                StorageUtil.writeToFile("ServiceNumbers", jsonElement.toString(), mContext);
                return 405;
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
     * Reloads the map from the cached file when offline. Errors are only logged, and 405 is
     * returned regardless.
     */
    private int updateOfflineServiceNumbers(){
        try {
            String response = StorageUtil.readFromFile("ServiceNumbers",mContext);
            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();

            GetServiceNumbersResponse result = gson.fromJson(response, GetServiceNumbersResponse.class);

            serviceNumbers.clear();

            for(ServiceNumber serviceNumber : result.getServiceNumbers()){
                serviceNumbers.put(serviceNumber.getNumber(), serviceNumber);
            }
        } catch (Exception e){
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return 405;
    }

    public static void clearServiceNumbers(){
        serviceNumbers.clear();
        LAST_UPDATED = 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Offline, only request 410 reads the cache; the task returns 1 in every offline case.
        if(!NetworkUtil.isConnected(mContext)){
            // offline: load the cached service numbers instead
            if(params[0] == 410){
                updateOfflineServiceNumbers();

            }
            return 1;
        }

        int code = doRequestedTask(params);
        // retry once after renewing an expired session
        if(code == 103){
            // Retried once, and only when renewSession returns 100.
            if(Authentication.renewSession(mContext) == 100){
                code = doRequestedTask(params);
            }
        }
        return code;
    }

    /**
     * Only request 410 is handled; any other code returns 0.
     */
    private int doRequestedTask(Integer... params){
        switch (params[0]){
            case 410:
                return updateServiceNumbers();

            default: {
                return 0;
            }
        }
    }
}
