/*
 * Fetches the list of sync members from the messaging server into a static map keyed by login, and
 * sends edits of a single member, in the background. doInBackground checks connectivity,
 * dispatches on params[0] (565 fetches, 566 edits) and retries once after renewing the session
 * when the result is 103.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mobileclient.gintel.com.model.synchronization.SyncMember;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.EditSyncMemberResponse;
import mobileclient.gintel.com.msgclient.types.GetSyncMembersResponse;
import mobileclient.gintel.com.util.NetworkUtil;

public class EWSSynchronization extends RequestTask {

	Context mContext;
	private SyncMember mSyncMember;
	/**
	 * Shared by all instances and synchronized for access from background tasks. Each successful
	 * fetch replaces its whole contents.
	 */
	private static Map<String, SyncMember> syncMembers = Collections
			.synchronizedMap(new HashMap<String, SyncMember>());
	public final static long REFRESH_REQUIRED_TIME = 300000;
	/**
	 * clearSyncMembers resets this to 0.
	 */
	public static long LAST_UPDATED;

	public EWSSynchronization(Context context) {
		mContext = context;
	}

	public EWSSynchronization(SyncMember syncMember, Context context) {
		mContext = context;
		mSyncMember = syncMember;
	}

	/**
	 * Returns null for a login that was not in the last fetched list, and after clearSyncMembers.
	 */
	public static SyncMember getSyncMember(String login) {
		return syncMembers.get(login);
	}

	private int updateSyncMembers() {

		try {
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// Create client
			MSGClient client = MSGClient.getInstance(mContext);

			// Send request
			GetSyncMembersResponse response = client.getSyncMembers(
					userPrefs.getString("organization", null),
					userPrefs.getString("login", null));
			// Clearing before refilling drops members the server no longer returns, and null
			// entries are skipped. A 403 maps to 104, which is distinct from the 401 session case.
			if (response.getCode() == 200) {
				// Update in memory cached objects
				syncMembers.clear();
				// Add all fetched entries to synclist
				for (SyncMember syncMember : response.getMembers()) {
					if (syncMember != null) {
						syncMembers.put(syncMember.getLogin(), syncMember);
					}
				}
				return 567;
			} else if (response.getCode() == 403) {
				return 104;
			} else if (response.getCode() == 401) {
				return 103;
			} else
				return 0;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 0;
		}

	}

	/**
	 * Sends the member given to the two-argument constructor. Preferences default to empty strings
	 * here. The map is not updated, so the change only appears after another fetch.
	 */
	private int setSyncMember() {
		try {
			// Create client
			MSGClient client = MSGClient.getInstance(mContext);
			SharedPreferences userPrefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			// Send request
			EditSyncMemberResponse response = client.editSyncMember(
					userPrefs.getString("organization", ""),
					userPrefs.getString("login", ""), mSyncMember);
			// Handle renewal of session
			if (response.getCode() != 200) {
				if (response.getCode() == 401) {
					return 103;
				} else
					return 574;
			}

			return 568;

		} catch (Exception e) {
			// Crash report
			Crashlytics.logException(e);
			return 574;
		}
	}

	/**
	 * Package-private reset of both the cache and its timestamp.
	 */
	static void clearSyncMembers() {
		syncMembers.clear();
		LAST_UPDATED = 0;
	}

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
			// A single retry, made only when renewal returns 100.
			if (Authentication.renewSession(mContext) == 100) {
				result = doRequestedTask(params);
			}
		}

		return result;
	}

	/**
	 * Other codes return 0 without a network call.
	 */
	private int doRequestedTask(Integer... params) {
		switch (params[0]) {
		case 565:
			return updateSyncMembers();
		case 566:
			return setSyncMember();
		default:
			return 0;
		}

	}

}
