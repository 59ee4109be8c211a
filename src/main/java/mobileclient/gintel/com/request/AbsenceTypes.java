/*
 * Keeps a process-wide cache of absence types, filled either from the server through MSGClient or
 * from the file copy written after the last successful fetch. Request code 221 drives it: with no
 * network it reloads the saved file and returns 1; online it fetches in the device language. When
 * the fetch answers 103 (HTTP 401), the session is renewed through Authentication.renewSession and
 * the fetch is retried once. Readers look types up by id in the static list, and clearAbsenceTypes
 * empties it on logout.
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
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import mobileclient.gintel.com.model.absence.AbsenceType;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetAbsenceTypesResponse;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class AbsenceTypes extends RequestTask {

	private static String TAG = "AbsenceTypes";

	/**
	 * Static, so every instance and every static lookup share one list, which is replaced
	 * wholesale on each successful load.
	 */
	private static List<AbsenceType> absenceTypes = Collections.synchronizedList(new ArrayList<AbsenceType>());
	/**
	 * 1000 * 60 * 5 = 300000 milliseconds.
	 */
	public static final long REFRESH_REQUIRED_TIME = 1000 * 60 * 5;	// 5 minutes
	/**
	 * Reset to 0 by clearAbsenceTypes; no other method in this class writes it.
	 */
	public static long LAST_UPDATED = 0;

	Context mContext;
	
	public AbsenceTypes(Context context) {
		mContext = context;
	}

	private static List<AbsenceType> getAbsenceTypes() {
		return absenceTypes;
	}
	
	public static AbsenceType getAbsenceType(int id) {
		// Linear scan that returns the first type with a matching id, or null when none matches or
		// the list is empty.
		for (AbsenceType at:getAbsenceTypes()) {
			if (at.getId() == id) {
				return at;
			}
		}
		
		return null;
	}

	private int updateAbsenceTypes(int language) {
		try {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			MSGClient mClient = MSGClient.getInstance(mContext);
			JsonElement responseJson = mClient.getAbsenceTypes(mSharedPreferences.getString("organization", ""), language);

			Gson gson = new GsonBuilder().create();
			GetAbsenceTypesResponse response = gson.fromJson(responseJson, GetAbsenceTypesResponse.class);
			 //Successful response
			if (response.getCode() == HttpsURLConnection.HTTP_OK) {
				absenceTypes = response.getAbsenceTypes();
				StorageUtil.writeToFile("AbsenceTypes", responseJson.toString(), mContext);
				return 202;
			} else if (response.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				return 103;
			}


		} catch (Exception e) {
			Crashlytics.logException(e);			
		}
		return 0;
	}
	
	private int updateOfflineAbsenceTypes() {
		try {
			String responseStr = StorageUtil.readFromFile("AbsenceTypes", mContext);
			Log.d(TAG, "response from file: "+responseStr);
			Gson gson = new GsonBuilder().create();
			GetAbsenceTypesResponse response = gson.fromJson(responseStr, GetAbsenceTypesResponse.class);	
			absenceTypes = response.getAbsenceTypes();			 
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
		// Returns 202 even when the file read or parse failed, in which case the list keeps its
		// previous contents.
		return 202;
		
	}
	
	public static void clearAbsenceTypes() {
		absenceTypes.clear();	
		LAST_UPDATED = 0;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		if (!NetworkUtil.isConnected(mContext)){
			// The cached copy is loaded only for request 221, but the result is 1 either way.
			if (params[0] == 221) {
				updateOfflineAbsenceTypes();
			}		
			return 1;
		}
		
		int result = doRequestedTask(params);
		
        // Retries exactly once, and only when renewSession returns 100; any other renewal result
        // passes the original 103 back.
        if (result == 103) {
        	if (Authentication.renewSession(mContext) != 100) {
        		return result;
        	} else {
        		return doRequestedTask(params);
        	}
        }	
    	return result;
    }    

   
    private int doRequestedTask(Integer... params) {
    	switch (params[0]) { 	   
    	case 221:
    		return updateAbsenceTypes(Configurations.Locale.toInt(Locale.getDefault().getLanguage()));

    	 default:
    		 return 0;		
    	}	
    }
}
