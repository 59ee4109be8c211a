/*
 * Fetches, caches and updates the absence reasons a user can pick, plus a per-user numeric
 * PAProfile setting, as background requests chosen by the code in the first parameter. The reason
 * list and the profile live in static fields shared by every instance. Each successful fetch
 * replaces the list and saves the raw JSON to a local file, and the fetch codes reload that file
 * when the device is offline. As in the other request tasks, a 103 result after a 401 triggers one
 * session renewal and a single retry.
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

import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetAbsenceReasonsResponse;
import mobileclient.gintel.com.msgclient.types.GetNameValueResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class AbsenceReasons extends RequestTask {

    private static String TAG = "AbsenceReasons";

	// ArrayList of AbsenceReason objects
	private static List<AbsenceReason> absenceReasons = Collections.synchronizedList(new ArrayList<AbsenceReason>());
	/**
	 * Stays 0 until a read returns a non-null value or a write succeeds.
	 */
	private static int pAProfile = 0;

	public static long LAST_UPDATED = 0;
    public static final long REFRESH_REQUIRED_TIME = 300000;

    /**
     * Key of the end-user name/value pair that holds the profile number.
     */
    private final String ARG_PA_PROFILE = "PAProfile";

	private AbsenceReason mAbsenceReason;
	
	Context mContext;

	public AbsenceReasons(AbsenceReason absenceReason, Context ctx) {
		mContext = ctx;
		mAbsenceReason = absenceReason;
	}
	
	public static int getPAProfile() {
		return pAProfile;
	}
	
	/**
	 * Returns 224 on a 200 even when the value is null, leaving the profile unchanged. It returns
	 * 103 on a 401, 238 on other codes, and 0 on an exception; a non-numeric value makes parseInt
	 * throw, which gives 0 and keeps the old profile.
	 */
	private int updatePAProfile() {
		int RESULT = 0;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			GetNameValueResponse response = MSGClient.getInstance(mContext)
					.getEndUserNameValue(
							preferences
									.getString("organization", null),
							preferences.getString("login", null), ARG_PA_PROFILE);

			if (response.getCode() == 200) {
                if (response.getValue() != null) {
                    pAProfile = Integer.parseInt(response.getValue());
                }
				RESULT = 224;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			} else {
				RESULT = 238;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}
	
	/**
	 * Sends the number as a decimal string, e.g. 3 as "3"; the local copy changes only after the
	 * server accepts it.
	 */
	private int setPAProfile(int paProfile) {
		int RESULT = 0;
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			Response response = MSGClient.getInstance(mContext)
					.setEndUserNameValue(
							preferences
									.getString("organization", null),
							preferences.getString("login", null), ARG_PA_PROFILE, Integer.toString(paProfile));

			if (response.getCode() == 200) {
				pAProfile = paProfile;
				RESULT = 224;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			} else {
				RESULT = 238;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}

	public static List<AbsenceReason> getAbsenceReasons() {
		return absenceReasons;
	}

	/**
	 * Scans the list in order and returns the first reason with the id, or null.
	 */
	public static AbsenceReason getAbsenceReason(int id) {
		for (AbsenceReason absenceReason : absenceReasons) {
			if (absenceReason.getId() == id) {
				return absenceReason;
			}
		}
		return null;
	}

	/**
	 * Code 214 sends the language as an int from Configurations.Locale.toInt. The response is kept
	 * as a JsonElement so it can be parsed and also written out unchanged. Returns 201 on success,
	 * 103 on a 401 and 0 otherwise.
	 */
	private int updateAbsenceReasons(int languageId) {
		int RESULT = 0; 
		try {
			MSGClient msgClient = MSGClient.getInstance(mContext);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			JsonElement response = msgClient.getAbsenceReasons(
					preferences.getString("organization", null),
					preferences.getString("login", null), languageId);

            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse responseObj = gson.fromJson(response, GetAbsenceReasonsResponse.class);

			if (responseObj.getCode() == 200) {
				absenceReasons = responseObj.getAbsenceReasons();
				// Written only after a 200, so the cached copy always holds a response whose code
				// was 200.
				StorageUtil.writeToFile("AbsenceReasons", response.toString(), mContext);

				RESULT = 201;
			} else if (responseObj.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}
	
	/**
	 * Code 215 follows the same flow but sends the language code string, e.g. "en". Missing
	 * preferences default to empty strings rather than null.
	 */
	private int updateAbsenceReasonsV2(String language) {
		int RESULT = 0; 
		try {
			MSGClient msgClient = MSGClient.getInstance(mContext);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			JsonElement response = msgClient.getAbsenceReasonsV2(
					preferences.getString("organization", ""),
					preferences.getString("login", ""), language);

            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse responseObj = gson.fromJson(response, GetAbsenceReasonsResponse.class);

            if (responseObj.getCode() == 200) {
                absenceReasons = responseObj.getAbsenceReasons();
                StorageUtil.writeToFile("AbsenceReasons", response.toString(), mContext);

				RESULT = 201;
			} else if (responseObj.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}
	
	/**
	 * Code 218 calls the per-user endpoint. All three fetches share one cache file, so an offline
	 * reload sees the last successful fetch of any kind.
	 */
	private int updateAbsenceReasonsForUser(String language) {
		int RESULT = 0; 
		try {
			MSGClient msgClient = MSGClient.getInstance(mContext);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			JsonElement response = msgClient.getAbsenceReasonsForUser(
					preferences.getString("organization", ""),
					preferences.getString("login", ""), language);

            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse responseObj = gson.fromJson(response, GetAbsenceReasonsResponse.class);

            if (responseObj.getCode() == 200) {
                absenceReasons = responseObj.getAbsenceReasons();
                StorageUtil.writeToFile("AbsenceReasons", response.toString(), mContext);

                RESULT = 201;
            } else if (responseObj.getCode() == 401) {
                RESULT = 103;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return RESULT;
    }

    /**
     * Returns 201 whatever happens. If reading or parsing fails, the error is logged and the
     * in-memory list is kept.
     */
    private int updateOfflineAbsenceReasons() {
        Log.d(TAG, "updateOfflineAbsenceReasons()");

        try {
            String response = StorageUtil.readFromFile("AbsenceReasons", mContext);

            Log.d(TAG, "response from file: " + response);
            Gson gson = new GsonBuilder().create();
            GetAbsenceReasonsResponse responseObj = gson.fromJson(response, GetAbsenceReasonsResponse.class);
            absenceReasons = responseObj.getAbsenceReasons();
        }

        catch( Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }

        return 201;
    }

    /**
     * Code 219 sends mAbsenceReason with the flag true. The result starts at 244, so other codes
     * and exceptions report failure, and 220 marks success.
     */
    private int setAbsenceReasonsForUser() {
        Log.d(TAG, "setAbsenceReasonsForUser()");

		int RESULT = 244;
		try {
			MSGClient msgClient = MSGClient.getInstance(mContext);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			Response response = msgClient.setAbsenceReasonsForUser(
					preferences.getString("organization", null),
					preferences.getString("login", null), true, mAbsenceReason);
			if (response.getCode() == 200) {
				RESULT = 220;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}

	/**
	 * pAProfile keeps its value.
	 */
	public static void clearAbsenceReasons() {
		absenceReasons.clear();
		LAST_UPDATED = 0;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		Integer TASK_RESULT = 0;
		if (!NetworkUtil.isConnected(mContext)) {
            // Offline, only the three fetch codes reload the cached reasons; the reload result is
            // ignored and the task still returns 1.
            if( params[0] == 214 ||
                    params[0] == 215 ||
                    params[0] == 218)
            {
                updateOfflineAbsenceReasons();  // can still get the absence reasons even when offline
            }
			return 1;
		}
		else {
			// Do the task; renew the session and retry once if it has expired
			TASK_RESULT = doRequestedTask(params);
			if (TASK_RESULT == 103) {
				// if session has expired
				if (Authentication.renewSession(mContext) == 100) {			
					TASK_RESULT = doRequestedTask(params);
				}
			} 
		}
		return TASK_RESULT;
	}

	private int doRequestedTask(Integer[] params) {
		int RESULT = 0;
		switch (params[0]) {
		case 214:
			// The language comes from the device's default locale at call time.
			RESULT = updateAbsenceReasons(Configurations.Locale.toInt(Locale.getDefault().getLanguage()));
			break;
		case 215:
			RESULT = updateAbsenceReasonsV2(Locale.getDefault().getLanguage());
			break;
		case 222:
			RESULT = updatePAProfile();
			break;
		case 223:
			// Code 223 needs a second parameter holding the new profile number.
			RESULT = setPAProfile(params[1]);
			break;
		case 219:
			RESULT = setAbsenceReasonsForUser();
			break;
		case 218:
			RESULT = updateAbsenceReasonsForUser(Locale.getDefault().getLanguage());
			break;
		}
		return RESULT;
	}
}
