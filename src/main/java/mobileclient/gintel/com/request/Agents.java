/*
 * Reads and changes one agent setting, the no-reply time, caching it as a string in static
 * mNoReplyTime. Request 541 fetches the value from the server, and 542 sends the string given to
 * the constructor, parsed as an int. On a 103 result (HTTP 401) the session is renewed once
 * through Authentication and the same request is repeated. clearAgentData drops the cached value.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import javax.net.ssl.HttpsURLConnection;

import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetNoReplyTimeResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;

public class Agents extends RequestTask {
		
    private static String mNoReplyTime;
    /**
     * Static, so it holds whatever the most recent constructor call passed, whichever instance
     * runs.
     */
    private static String mAgentSetting;
	
    Context mContext;
	
	public Agents(String agentSetting, Context context) {
		mContext = context;
		mAgentSetting = agentSetting;
	}
	
	public static String getNoReplyTime() {
		return mNoReplyTime;
	}
	
	private int updateNoReplyTime() {
		try {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			MSGClient mClient = MSGClient.getInstance(mContext);
			// Organization and login come from the preferences Authentication.addUserData writes
			// at sign-in.
			GetNoReplyTimeResponse response = mClient.getNoReplyTime(mSharedPreferences.getString("organization", null), mSharedPreferences.getString("login", null));

			//Successful GetNoReplyTime changes
			if (response.getCode() == HttpsURLConnection.HTTP_OK) {
				// The integer is stored as decimal text, e.g. 20 becomes "20", matching the form
				// setNoReplyTime keeps.
				mNoReplyTime = Integer.toString(response.getNoReplyTime()); 
				return 513;
			} else if (response.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				return 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return 0;
	}
    
    /**
     * Unlike updateNoReplyTime, every failure here, including a NumberFormatException from parsing
     * mAgentSetting, yields 569 rather than 0.
     */
    private int setNoReplyTime() {
		try {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			MSGClient mClient = MSGClient.getInstance(mContext);
			Response response = mClient.setNoReplyTime(mSharedPreferences.getString("organization", null), mSharedPreferences.getString("login", null), Integer.parseInt(mAgentSetting));

			//Successful NoReplyTime changes
			if (response.getCode() == HttpsURLConnection.HTTP_OK) {
				// Caches the exact string that was sent, e.g. "30" is sent as 30 and kept as "30".
				mNoReplyTime = mAgentSetting; 
				return 513;
			} else if (response.getCode() == HttpsURLConnection.HTTP_UNAUTHORIZED) {
				return 103;
			} else {
				return 569;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return 569;
	}
    
    public static void clearAgentData() {
		mNoReplyTime = null;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		if (!NetworkUtil.isConnected(mContext)){
			return 1;
		}
		
		int result = doRequestedTask(params);
		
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
    	 case 541:
    		 return updateNoReplyTime();
    	 case 542:
    		return setNoReplyTime();
    	 default:
    		 return 0;			
    	}	
    }
}
