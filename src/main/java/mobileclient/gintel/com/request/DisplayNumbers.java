/*
 * Reads and writes a user's display number settings on the messaging server in the background. The
 * results are cached in static fields that any caller can read through the static getters.
 * doInBackground checks connectivity, dispatches on the request code in params[0] to one update
 * (read) or set (write) method, and retries once after renewing the session when that method
 * returns 103. Each method reads organization and login from the default shared preferences, calls
 * MSGClient and maps the HTTP code to a result code. Write requests take their input from the
 * matching constructor: a DisplayNumber object or a String array.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import mobileclient.gintel.com.model.configuration.DisplayNumber;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetDisplayNumberAfterWorkHoursResponse;
import mobileclient.gintel.com.msgclient.types.GetDisplayNumberResponse;
import mobileclient.gintel.com.msgclient.types.GetNameValueResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;

public class DisplayNumbers extends RequestTask {

	/**
	 * Used for preferences, the client instance and the connectivity check, so every request path
	 * needs it to be non-null.
	 */
	Context mContext;
	/**
	 * The value to write for request codes 519 and 521. Only the DisplayNumber constructor sets
	 * it; with the other constructors it stays null and null is passed to the client.
	 */
	private DisplayNumber mConfigDisplayNumber;
	/**
	 * The static caches are shared by all instances and outlive each task. Each holds the last
	 * value read or successfully written, and is null until then.
	 */
	private static DisplayNumber mDisplayNumber;
	private static DisplayNumber mDisplayNumberAfterWorkHours;
	private static String mDisplayNumberProfile;
	private static String mWorkHourDisplayNumberProfile;
	private static String mEUNVDisplayNumber;
	/**
	 * Keys of the end-user name/value entries that are read from and written to the server.
	 */
	private final String ARG_DISPLAY_NUMBER_PROFILE = "DisplayNumberProfile";
	private final String ARG_DISPLAY_NUMBER = "DisplayNumber";
	private final String ARG_PRIVATE_NUMBER = "PrivateDisplayNumber";
	private final String ARG_BUSINESS_NUMBER = "BusinessDisplayNumber";
	private final String ARG_WORK_HOUR_DISPLAY_NUMBER_PROFILE = "WorkHourDisplayNumberProfile";
	private static String mEUNVPrivateNumber;
	private static String mEUNVBusinessNumber;
	/**
	 * Values to write for the name/value set requests. Each of them uses index 0, and request 599
	 * also uses index 1, so it needs at least two entries.
	 */
	private String[] mConfigValues;

	public DisplayNumbers(Context context) {
		mContext = context;
	}
	
	public DisplayNumbers(DisplayNumber displayNumber, Context context) {
		mContext = context;
		mConfigDisplayNumber = displayNumber;
	}
	
	public DisplayNumbers(String[] values, Context context) {
		mContext = context;
		mConfigValues = values;
	}

	/**
	 * Returns the cached value without a network call. It is null until request 518 or 519
	 * succeeds, and again after clearDisplayNumbers.
	 */
	public static DisplayNumber getDisplayNumber() {
		
		return mDisplayNumber;
	}
	
	/**
	 * Request 518. Returns 501 on success and 103 on a 401, so doInBackground can renew the
	 * session. Any other code or an exception returns 0, and in those failure cases the cache is
	 * left unchanged.
	 */
	private int updateDisplayNumber() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetDisplayNumberResponse response = client.getDisplayNumber(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null));

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 0;
			}

			// Save result
			mDisplayNumber = response.getDisplayNumber();

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			// Any exception, including one thrown by calling getCode on a null response, is
			// reported and mapped to the generic read failure code 0.
			return 0;
		}

	   }
	
	/**
	 * Request 519. Write failures return 572 instead of 0. The cache is updated only after a 200,
	 * so it holds what the server accepted rather than what was attempted.
	 */
	public int setDisplayNumber() {
		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			Response response = client.setDisplayNumber(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), mConfigDisplayNumber );

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else {
					return 572;
				}
			}

			// Save result
			mDisplayNumber = mConfigDisplayNumber;

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 572;
		}
		
	}
	
	/**
	 * Null until request 546 or 547 succeeds.
	 */
	public static String getEUNVDisplayNumber(){
		return mEUNVDisplayNumber;
	}
	
	/**
	 * Request 546 reads the DisplayNumber entry, with the same code mapping as
	 * updateDisplayNumber.
	 */
	private int updateEUNVDisplayNumber() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetNameValueResponse response = client.getEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_DISPLAY_NUMBER);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 0;
			}

			// Save result
			mEUNVDisplayNumber = response.getValue();

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 0;
		}

	   }
	
	/**
	 * Request 547 writes mConfigValues[0] under the DisplayNumber key. A null or empty array
	 * throws, which is reported and returns 572.
	 */
	private int setEUNVDisplayNumber() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			Response response = client.setEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_DISPLAY_NUMBER,
					mConfigValues[0]);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 572;
			}

			// Save result
			mEUNVDisplayNumber = mConfigValues[0];

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 572;
		}

	}
	
	public static String getEUNVPrivateNumber(){
		return mEUNVPrivateNumber;
	}
	
	/**
	 * Request 539 follows the same pattern as updateEUNVDisplayNumber for the PrivateDisplayNumber
	 * key.
	 */
	private int updateEUNVPrivateNumber() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetNameValueResponse response = client.getEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_PRIVATE_NUMBER);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 0;
			}

			// Save result
			mEUNVPrivateNumber = response.getValue();

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 0;
		}

	   }
	
	/**
	 * Request 596 writes mConfigValues[0] and caches it only after a 200.
	 */
	private int setEUNVPrivateNumber() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			Response response = client.setEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_PRIVATE_NUMBER,
					mConfigValues[0]);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 572;
			}

			// Save result
			mEUNVPrivateNumber = mConfigValues[0];

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 572;
		}

	}
	
	public static String getEUNVBusinessNumber(){
		return mEUNVBusinessNumber;
	}
	
	/**
	 * Request 602 reads the BusinessDisplayNumber key.
	 */
	private int updateEUNVBusinessNumber() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetNameValueResponse response = client.getEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_BUSINESS_NUMBER);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 0;
			}

			// Save result
			mEUNVBusinessNumber = response.getValue();

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 0;
		}

	   }
	
	/**
	 * Request 597 writes mConfigValues[0] under the BusinessDisplayNumber key.
	 */
	private int setEUNVBusinessNumber() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			Response response = client.setEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_BUSINESS_NUMBER,
					mConfigValues[0]);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 572;
			}

			// Save result
			mEUNVBusinessNumber = mConfigValues[0];

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 572;
		}

	}
	
	
	public static DisplayNumber getDisplayNumberAfterWorkHours() {
		
		return mDisplayNumberAfterWorkHours;
	}
	
	/**
	 * Request 520 uses the same mapping as updateDisplayNumber but fills the after-work-hours
	 * cache.
	 */
	private int updateDisplayNumberAfterWorkHours() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetDisplayNumberAfterWorkHoursResponse response = client.getDisplayNumberAfterWorkHours(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null));

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 0;
			}

			// Save result
			mDisplayNumberAfterWorkHours = response.getDisplayNumber();

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 0;
		}

	   }
	
	/**
	 * Request 521 writes the same mConfigDisplayNumber field that setDisplayNumber uses, so a
	 * single instance can serve either request.
	 */
	private int setDisplayNumberAfterWorkHours() {
		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			Response response = client.setDisplayNumberAfterWorkHours(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), mConfigDisplayNumber);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 572;
			}

			// Save result
			mDisplayNumberAfterWorkHours = mConfigDisplayNumber;

			return 501;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 572;
		}
		
	}
	
	public static String getDisplayNumberProfile() {
		
		return mDisplayNumberProfile;
	}
	
	/**
	 * Request 548 returns 550 instead of 501 on success, after it also reads the work hour
	 * profile.
	 */
	private int updateDisplayNumberProfile() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetNameValueResponse response = client.getEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_DISPLAY_NUMBER_PROFILE);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 0;
			}

			// Save result
			mDisplayNumberProfile = response.getValue();
			
			// Also fetch the work hour profile
			updateWorkHourDisplayNumberProfile();
			// The nested read's result is not checked, so 550 is returned even when that second
			// read fails or gets a 401; in that case the work hour cache keeps its old value.
			return 550;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 0;
		}

	   }
	
	/**
	 * Request 549. Profile writes fail with 573 instead of 572.
	 */
	private int setDisplayNumberProfile() {
		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			Response response = client.setEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_DISPLAY_NUMBER_PROFILE,
					mConfigValues[0]);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 573;
			}

			// Save result
			mDisplayNumberProfile = mConfigValues[0];

			return 550;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 573;
		}
		
	}

	public static String getWorkHourDisplayNumberProfile() {
		return mWorkHourDisplayNumberProfile;
	}
	
	/**
	 * Request 598. updateDisplayNumberProfile also calls this method after a successful read.
	 */
	private int updateWorkHourDisplayNumberProfile() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetNameValueResponse response = client.getEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_WORK_HOUR_DISPLAY_NUMBER_PROFILE);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 0;
			}

			// Save result
			mWorkHourDisplayNumberProfile = response.getValue();

			return 550;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 0;
		}

	   }
	
	/**
	 * Request 599 writes both profiles and needs mConfigValues to have at least two entries.
	 */
	private int setWorkHourDisplayNumberProfile() {
		// Writes the display number profile from mConfigValues[0] first. Its return code is
		// discarded, so a failure there neither stops the work hour write below nor shows in the
		// result.
		setDisplayNumberProfile();
		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			Response response = client.setEndUserNameValue(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null), ARG_WORK_HOUR_DISPLAY_NUMBER_PROFILE,
					mConfigValues[1]);

			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 573;
			}

			// Save result
			mWorkHourDisplayNumberProfile = mConfigValues[1];

			return 550;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 573;
		}
		
	}
	
	/**
	 * Nulls four caches so that their getters return null. The private, business and work hour
	 * profile caches keep their values.
	 */
	public static void clearDisplayNumbers() {
		mDisplayNumber = null;
		mDisplayNumberAfterWorkHours = null;
		mEUNVDisplayNumber = null;
		mDisplayNumberProfile = null;
		return;
	}

   /**
    * Returns 1 without sending any request when the device is offline.
    */
   @Override
   protected Integer doInBackground(Integer... params) {
	   
	   // Abort when offline
		if (!NetworkUtil.isConnected(mContext)) {
			return 1;
		}
		
		// Perform task
		int result = doRequestedTask(params);
		
		// If the session expired, renew it and retry the task
		if (result == 103) {
			// Retries exactly once, and only when renewal reports 100. Otherwise the 103 is
			// returned to the caller.
			if (Authentication.renewSession(mContext) == 100) {
				result = doRequestedTask(params);
			}
		}
		
		return result;
	}
   
   /**
    * Maps request codes to methods, and unknown codes return 0 without a network call. An empty
    * params array, or a null first element being unboxed, throws here.
    */
   private int doRequestedTask(Integer... params) {
	   switch (params[0]) {
 	   	case 518:
 	   		return updateDisplayNumber();
 	   	case 519:
 	   		return setDisplayNumber();
 	   	case 520:
 	   		return updateDisplayNumberAfterWorkHours();
 	   	case 521:
 	   		return setDisplayNumberAfterWorkHours();
 	   	case 546:
 	   		return updateEUNVDisplayNumber();
 	   	case 547:
 	   		return setEUNVDisplayNumber();
 	   	case 548:
 	   		return updateDisplayNumberProfile();
 	   	case 539:
 	   		return updateEUNVPrivateNumber();
 	   	case 602:
 	   		return updateEUNVBusinessNumber();
 	   	case 549:
 	   		return setDisplayNumberProfile();
 	   	case 596:
 	   		return setEUNVPrivateNumber();
 	   	case 597:
 	   		return setEUNVBusinessNumber();
 	   	case 598:
 	   		return updateWorkHourDisplayNumberProfile();
 	   	case 599:
 	   		return setWorkHourDisplayNumberProfile();
 	   	default: return 0;
	   } 
   }
}
