/*
 * Handles sign-in, offline sign-in, logout and password SMS or reset, and keeps the user's
 * subscriptions and a product map keyed by product id. A successful login writes login, user_key,
 * organization and session data into the default SharedPreferences, which the other request
 * classes and renewSession read back. Every failed login calls clearUserData, which blanks those
 * session fields and empties every request class's static cache. All methods are static and share
 * the static mContext, so a constructor or renewSession must have set it before any of them runs.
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

import javax.net.ssl.HttpsURLConnection;

import mobileclient.gintel.com.model.authentication.LoginDto;
import mobileclient.gintel.com.model.authentication.Product;
import mobileclient.gintel.com.model.authentication.Subscription;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetSubscriptionsResponse;
import mobileclient.gintel.com.msgclient.types.LoginResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class Authentication extends RequestTask {

	private static String TAG = "Authentication";
	
	/**
	 * Static and set only by the three-argument constructor; read by the 109 path, offlineLogin,
	 * sendPassword and resetPassword.
	 */
	private static String mLogin;
	private static String mPassword;	
	
	// A list of subscriptions
	private static List<Subscription> subscriptions = Collections.synchronizedList(new ArrayList<Subscription>());	
	// A list of subscribed products (esp. for checking through ID)
	private static Map<Integer, Product> products = Collections.synchronizedMap(new HashMap<Integer, Product>());	
	

	public static final int SERVICE_PROVIDER_ROLE 		= 1000;
	public static final int ADMINISTRATOR_ROLE 			= 1010;
	public static final int ATTENDANT_ROLE 				= 1020;
	public static final int CUSTOMER_CARE_ROLE 			= 1030;
	public static final int TRUNK_PROVIDER_ROLE			= 1040;
	public static final int VPN_SERVICE_PROVIDER_ROLE 	= 2000;
	public static final int VPN_ADMINISTRATOR_ROLE 		= 2010;
	public static final int VPN_END_USER_ROLE 			= 2020;	
	
	public static final int SWB_PRODUCT 				= 3000;
	public static final int SWB_ADMINISTRATOR_PRODUCT 	= 3001;
	public static final int SWB_EXCHANGE_PRODUCT 		= 3002;
	public static final int SWB_A_NUMBER_LOG_PRODUCT 	= 3003;	
	
	public static final int TRIGGERING_PRODUCT 			= 2100;
	public static final int TRIGGERING_FULL_PRODUCT 	= 2101;
	public static final int TRIGGERING_INBOUND_PRODUCT 	= 2102;
	public static final int TRIGGERING_OUTBOUND_PRODUCT = 2103;
	
	public static final int ABSENCE_PRODUCT 			= 4000;	
	public static final int CONFERENCE_PRODUCT 			= 5000;
	public static final int CONFERENCE_FIXED_PRODUCT 	= 5001;
	public static final int VOIP_PRODUCT 				= 6000;
	/**
	 * Used by addUserData as a key into products to decide whether number lookup stays shown.
	 */
	public static final int WHITEPAGES_SEARCH 			= 3100;	
	
	/**
	 * Static and overwritten by every constructor and by renewSession; each static method uses
	 * whichever context was set last.
	 */
	private static Context mContext;
	
	public Authentication(Context context) {
		mContext = context;		
	}
	
	public Authentication(String login, String password, Context context) {
		mLogin = login;
		mPassword = password;
		mContext = context;		
	}
	
	/**
	 * Logs in again with the saved login and user_key; callers such as AbsenceTypes and Agents
	 * retry their request only when this returns 100.
	 */
	public static int renewSession(Context context) {		
		mContext = context;
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);		
		return login(mSharedPreferences.getString("login", null), mSharedPreferences.getString("user_key", null));
	}

	public static int login(String login, String password) {
		
		try {
			MSGClient mClient = MSGClient.getInstance(mContext);
			LoginResponse response = mClient.loginWithDto(new LoginDto(null, login, password, Configurations.APPID));
			//Successful login
			if (response.getCode() == HttpsURLConnection.HTTP_OK) {
				
				//Downloads subscriptions
				updateSubscriptions();
				
				// An HTTP 200 without user data counts as a failure: state is cleared and 0 is
				// returned.
				if (response.getUserData() == null) {
					clearUserData();
					return 0;
				} else  {					
					addUserData(response, password);					
					return 100;
				}
			} else if (response.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				clearUserData();
				return 104;
			} else if (response.getCode() == HttpsURLConnection.HTTP_FORBIDDEN) {
				clearUserData();
				return 105;
			} else {	    			
				clearUserData();
				return 106;
			}	    	
		} catch (Exception e) {
			Crashlytics.logException(e);
			clearUserData();
			return 106;
		}
	}
	
	/**
	 * Compares the constructor's credentials with those saved at the last online login; a match
	 * loads subscriptions from file, marks the user logged on and returns 102. A mismatch returns
	 * 104 without clearing anything, while an exception clears user data and returns 106.
	 */
	private static int offlineLogin() {
		Log.d(TAG,"offlineLogin()");
		try {			
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			String login = mSharedPreferences.getString("login", null);
			String password = mSharedPreferences.getString("user_key", null);
			if (mLogin.equals(login) && mPassword.equals(password)) {				
				updateOfflineSubscriptions();				
				mSharedPreferences.edit().putBoolean("logged_on", true).commit();
				return 102;
			} else {				
				return 104;				
			}
		}  catch (Exception e) {
			Crashlytics.logException(e);
			clearUserData();
			return 106;
		}	
		
	 }
	
	/**
	 * A failed server logout is only logged; the local session and user data are cleared
	 * regardless, and 101 is always returned.
	 */
	private static int logout() {
    	MSGClient mClient = MSGClient.getInstance(mContext);
    	try {
    		mClient.logout();
    	} catch (Exception e){
    		Crashlytics.logException(e);
    	}
    	mClient.clearSession();       	
    	clearUserData();    	
    	return 101;
	}
	
	private static void addUserData(LoginResponse loginResp, String password) {		
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// "login" and "user_key" saved here are what renewSession and offlineLogin read back.
		mSharedPreferences.edit().putString("login", loginResp.getUserData().getLogin()).commit();
		mSharedPreferences.edit().putString("user_key", password).commit();
		mSharedPreferences.edit().putString("organization", loginResp.getUserData().getOrganization()).commit();
		mSharedPreferences.edit().putString("session_id", loginResp.getSessionId()).commit();		
		mSharedPreferences.edit().putString("full_number", loginResp.getUserData().getFullNumber()).commit();
		// First and last names are joined with one space, e.g. "Ann" and "Lee" give "Ann Lee".
		mSharedPreferences.edit().putString("full_name", loginResp.getUserData().getFirstName() +" "+loginResp.getUserData().getLastName()).commit();
		mSharedPreferences.edit().putBoolean("logged_on", true).commit();

		// If number lookup not in subscribed products,
		if (getProducts().get(WHITEPAGES_SEARCH)  == null) {
			// Disable show number lookup
			mSharedPreferences.edit().putBoolean("show_number_lookup", false).commit();
		}

		// Register the user or update the registration with UserId using Crashlytics
		Crashlytics.setUserIdentifier(loginResp.getUserData().getLogin());
	}

    /**
     * "login" and "user_key" are left in place, so offlineLogin and renewSession still have
     * credentials after a failed login or logout.
     */
    private static void clearUserData() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mSharedPreferences.edit().putString("organization", "").commit();
		mSharedPreferences.edit().putString("session_id", "").commit();		
		mSharedPreferences.edit().putString("full_number", "").commit();
		mSharedPreferences.edit().putString("full_name", "").commit();
		mSharedPreferences.edit().putBoolean("logged_on", false).commit();
		
		AbsenceEntries.clearAbsenceEntries();
		AbsenceReasons.clearAbsenceReasons();
		AbsenceTypes.clearAbsenceTypes();
		Agents.clearAgentData();
		Calls.clearCalls();
		Conferences.clearConferences();
		Configurations.clearConfigurations();
		Contacts.clearContacts();
		DisplayNumbers.clearDisplayNumbers();
		EWSSynchronization.clearSyncMembers();
		ForwardingNumbers.clearForwardingNumbers();
		Logs.clearLogs();
		Modes.clearModes();
		PrivateNumber.clearPrivateNumberData();
		Queues.clearQueues();
		ScreeningLists.clearScreeningLists();
		ServiceNumbers.clearServiceNumbers();
		EndUserNumbers.clearEndUserNumbers();
		Whitepages.clearResults();
		WorkingHours.clearWorkingHours();					
	}
	
	public static List<Subscription> getSubscriptions() {
		return subscriptions;
	}
	
	public static Map<Integer, Product> getProducts() {
		return products;
	}
	
	/**
	 * A non-200 code throws into the catch, leaving subscriptions, products and the saved file
	 * untouched. On success products is rebuilt from scratch; subscriptions without a product are
	 * skipped, and for duplicate product ids the later subscription wins. The raw JSON is saved
	 * for updateOfflineSubscriptions.
	 */
	private static void updateSubscriptions() {
		try {	    		
			MSGClient mClient = MSGClient.getInstance(mContext);    		
    		JsonElement jLoad = mClient.getSubscriptions();
    		Gson gson = new GsonBuilder().create();
    		GetSubscriptionsResponse response = gson.fromJson(jLoad, GetSubscriptionsResponse.class); 
    		if (response.getCode() == HttpsURLConnection.HTTP_OK) {
    			subscriptions = response.getSubscriptions();
    		} else {
    			throw new IllegalStateException();
    		}    		
    		products.clear();     		
    		for (Subscription s : subscriptions) {
    			Log.d(TAG,"Updating Subscription:"+s.toString());    			 
    			if (s.getProduct() != null) {
    				products.put(s.getProduct().getId(), s.getProduct());    				    			
    			} 			
    		} 
    		
    		StorageUtil.writeToFile("Subscriptions", jLoad.toString(), mContext);
    		
    	} catch (Exception e) {
			  Crashlytics.logException(e);
		}
	}

	/**
	 * Offline counterpart of updateSubscriptions that rebuilds both caches from the saved
	 * "Subscriptions" file; read or parse errors are only logged.
	 */
	private static void updateOfflineSubscriptions() {
		Log.d(TAG,"updateOfflineSubscriptions()");
		try {
			String responseStr = StorageUtil.readFromFile("Subscriptions", mContext);
			Log.d(TAG, "response from file: "+responseStr);
			Gson gson = new GsonBuilder().create();
			GetSubscriptionsResponse response = gson.fromJson(responseStr, GetSubscriptionsResponse.class);	
			subscriptions = response.getSubscriptions();		
			products.clear(); 
			for (Subscription s : subscriptions) {
				Log.d(TAG,"Updating Subscription:"+s.toString());		    			 
				if (s.getProduct() != null) {		    			
					products.put(s.getProduct().getId(), s.getProduct());		    			    			
				} 			
			}						 
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, TAG, e.toString());
		}
	}
		
	/**
	 * sendPassword and resetPassword map results the same way: 200 gives 107, 401 gives 104, 404
	 * gives 108, and any other code or exception gives 113.
	 */
	private static int sendPassword() {
		try {
			MSGClient mClient = MSGClient.getInstance(mContext);
			Response response = mClient.sendPasswordOnSMS(new LoginDto(null, mLogin, null, Configurations.APPID));

			if (response.getCode() == HttpsURLConnection.HTTP_OK) {
				return 107;
			} else if (response.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				return 104;
			} else if (response.getCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
				return 108;
			} else {
				return 113;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			return 113;		
		}
	}
    
    private static int resetPassword() {
    	try {
    		MSGClient mClient = MSGClient.getInstance(mContext);
    		Response response = mClient.resetPassword(new LoginDto(null, mLogin, null, Configurations.APPID));   		
    		if (response.getCode() == HttpsURLConnection.HTTP_OK) {
    			return 107;
    		} else if (response.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
    			return 104;
    		} else if (response.getCode() == HttpsURLConnection.HTTP_NOT_FOUND) {
    			return 108;
    		} else {
    			return 113;
    		}		
		} catch (Exception e) {
			Crashlytics.logException(e);
			return 113;
		}
	}
		    
	/**
	 * Without network only request 109 proceeds, as an offline login; all others return 1. Online,
	 * 111 resets, 112 sends the password, 109 logs in with the constructor's credentials, 110 logs
	 * out, and unknown codes return 0. Unlike AbsenceTypes and Agents, no session renewal or retry
	 * happens here.
	 */
	@Override
	protected Integer doInBackground(Integer... params) {		
		if (!NetworkUtil.isConnected(mContext)){
			// Check if it is an offline login
			if (params[0] == 109 ) {
				return offlineLogin();
			} else {
				return 1;
			}
		}		
		
		switch (params[0]) {
		
			case 111:
				return resetPassword();
				
			case 112:
				return sendPassword();
			
			case 109:
				return login(mLogin, mPassword);
				
			case 110:
				return logout();			
	
			default:
				return 0;
		}
     }
    
}
