/*
 * Runs absence-entry requests against the messaging server in the background and keeps the results
 * in static state shared by every instance: the list of known entries and the entry now in effect.
 * A caller builds an instance, passing an entry for write requests, and puts a request code in the
 * first parameter. doInBackground checks connectivity and dispatches on that code; when a helper
 * returns 103 after an HTTP 401, it renews the session and runs the same request once more.
 * Requests that change the current entry also update the online contact matching the stored full
 * number, so its absence id follows the change.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.model.absence.AbsenceEntry;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.AddAbsenceEntryResponse;
import mobileclient.gintel.com.msgclient.types.GetAbsenceEntriesResponse;
import mobileclient.gintel.com.msgclient.types.GetAbsenceEntryResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.msgclient.types.SetCurrentAbsenceEntryResponse;
import mobileclient.gintel.com.util.DateUtil;
import mobileclient.gintel.com.util.NetworkUtil;

public class AbsenceEntries extends RequestTask {
	
	// ArrayList of AbsenceEntry objects
	private static List<AbsenceEntry> absenceEntries = Collections.synchronizedList(new ArrayList<AbsenceEntry>());
	private static AbsenceEntry currentAbsenceEntry;

	/**
	 * Reset to 0 by clearAbsenceEntries; LAST_SHORT_UPDATE is not touched there.
	 */
	public static long LAST_UPDATED = 0;
    public static long LAST_SHORT_UPDATE = 0;
    
	public static final long REFRESH_REQUIRED_TIME = 300000;
	public static final long SHORT_REFRESH_REQUIRED_TIME = 15000;
	
	/**
	 * The entry to send, set as current or remove. It is null with the one-argument constructor,
	 * yet codes 209 and 212 read it and code 211 sends it.
	 */
	private AbsenceEntry mAbsenceEntry;
	
	Context mContext;

	public AbsenceEntries(Context ctx) {
		mContext = ctx;
	}
	
	public AbsenceEntries(AbsenceEntry absenceEntry, Context ctx) {
		mAbsenceEntry = absenceEntry;
		mContext = ctx;
	}

	private static List<AbsenceEntry> getAbsenceEntries() {
		return absenceEntries;
	}
	
	/**
	 * Code 208 passes empty type and login filters. Returns 200 and replaces the whole list on
	 * success, 103 on a 401, and 0 for any other code or exception, keeping the old list.
	 */
	private int updateAbsenceEntries(String type, String loginName) {
		int RESULT = 0;
		try {
			GetAbsenceEntriesResponse response = MSGClient.getInstance(mContext)
					.getAbsenceEntries(PreferenceManager.getDefaultSharedPreferences(mContext).getString("organization", ""), "", type, loginName);

			if (response.getCode() == 200) {
				absenceEntries = Collections.synchronizedList(response.getAbsenceEntries());
				RESULT = 200;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}
	
	public static AbsenceEntry getCurrentAbsenceEntry() {
		return currentAbsenceEntry;
	}

    public static AbsenceEntry getAbsenceEntry(int id) {
        // Iterates over a snapshot, so an add or remove on the shared list during the scan cannot
        // break the loop. Returns the first entry with the id, or null.
        for (AbsenceEntry absenceEntry : new ArrayList<AbsenceEntry>(absenceEntries)) {
            if (absenceEntry.getId() == id) {
                return absenceEntry;
            }
        }
        return null;
    }

	/**
	 * On success the current entry becomes whatever the server returned and the method returns
	 * 203; a 401 gives 103 and anything else gives 0.
	 */
	private int updateCurrentAbsenceEntry() {
		int RESULT = 0;
		try {
			GetAbsenceEntryResponse response = MSGClient.getInstance(mContext)
					.getCurrentAbsenceEntry(
							PreferenceManager.getDefaultSharedPreferences(
									mContext).getString("organization", null),
                            PreferenceManager.getDefaultSharedPreferences(
                                    mContext).getString("login", null));

			if (response.getCode() == 200) {
				currentAbsenceEntry = response.getAbsence();
				RESULT = 203;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}
	
	private int addAbsenceEntry() {
		// Starts at 205, so a non-200, non-401 code or an exception reports failure.
		int RESULT = 205;
		try {
			AddAbsenceEntryResponse response = MSGClient.getInstance(mContext)
					.addAbsenceEntry(mAbsenceEntry);

			if (response.getCode() == 200) {
				Date now = new Date();
				AbsenceEntry absenceEntry = response.getAbsenceEntry();
				// The new entry becomes current only if now lies in [start, end): with start 09:00
				// and end 17:00, a call at 09:00 qualifies and a call at 17:00 does not. The entry
				// is added to the list either way.
				if ((now.after(absenceEntry.getStartTime()) || now.equals(absenceEntry.getStartTime())) && now.before(absenceEntry.getEndTime())) {
					// time to change current absence information
					currentAbsenceEntry = absenceEntry;
	                EndUser contact = Contacts.getOnlineContactUsingFullNumber(PreferenceManager.getDefaultSharedPreferences(mContext).getString("full_number", ""));
	                if (contact != null) {
	                    contact.setAbsenceId(absenceEntry.getId());
	                }
				}
				absenceEntries.add(absenceEntry);
				RESULT = 204;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}

	/**
	 * Unlike addAbsenceEntry, the returned entry always becomes current, with no time check, and
	 * is appended to the shared list.
	 */
	private int setCurrentAbsenceEntry(int duration) {
		int RESULT = 205;
		try {
			SetCurrentAbsenceEntryResponse response = MSGClient.getInstance(mContext)
					.setCurrentAbsenceEntry(mAbsenceEntry, duration);

			if (response.getCode() == 200) {
				currentAbsenceEntry = response.getAbsence();
                EndUser contact = Contacts.getOnlineContactUsingFullNumber(PreferenceManager.getDefaultSharedPreferences(mContext).getString("full_number", ""));
                if (contact != null) {
                    contact.setAbsenceId(currentAbsenceEntry.getId());
                }
				absenceEntries.add(currentAbsenceEntry);
				RESULT = 204;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}

	/**
	 * Success clears the current entry locally and sets the user's contact absence id to -1, the
	 * same value removeAbsenceEntry uses.
	 */
	private int removeCurrentAbsenceEntries() {
		int RESULT = 205;
		try {
			Response response = MSGClient.getInstance(mContext)
					.removeCurrentAbsenceEntries(
							PreferenceManager.getDefaultSharedPreferences(
									mContext).getString("organization", null),
							PreferenceManager.getDefaultSharedPreferences(
									mContext).getString("login", null));

			if (response.getCode() == 200) {
				currentAbsenceEntry = null;
                EndUser contact = Contacts.getOnlineContactUsingFullNumber(PreferenceManager.getDefaultSharedPreferences(mContext).getString("full_number", ""));
                if (contact != null) {
                    contact.setAbsenceId(-1);
                }
				RESULT = 204;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}

	private int removeAbsenceEntry() {
		int RESULT = 0;
		try {
			Response response = MSGClient.getInstance(mContext)
					.removeAbsenceEntry(
							PreferenceManager.getDefaultSharedPreferences(
									mContext).getString("organization", null),
							PreferenceManager.getDefaultSharedPreferences(
									mContext).getString("login", null),
							mAbsenceEntry.getId());

			if (response.getCode() == 200) {
				// The current entry and the contact are reset only when the removed entry is the
				// one in effect.
				if (currentAbsenceEntry != null && currentAbsenceEntry.getId() == mAbsenceEntry.getId()) {
					currentAbsenceEntry = null;
		                EndUser contact = Contacts.getOnlineContactUsingFullNumber(PreferenceManager.getDefaultSharedPreferences(mContext).getString("full_number", ""));
		                if (contact != null) {
		                    contact.setAbsenceId(-1);
		                }
				}
				// Drops entries with the removed id from the shared list.
				for(int i = 0; i < absenceEntries.size(); i++) {
					if (absenceEntries.get(i).getId() == mAbsenceEntry.getId()) {
						absenceEntries.remove(i);
					}
				}
				RESULT = 204;
			} else if (response.getCode() == 401) {
				RESULT = 103;
			} else {
				RESULT = 205;
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return RESULT;
	}
	
	/**
	 * Sends one removal for each cached entry whose login equals the stored login. It stops at the
	 * first 401 (103) or other non-200 code (205), and returns 204 when every call succeeds or no
	 * entry matches.
	 */
	private int removeAllAbsenceEntries() {
		int RESULT = 204;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		for(AbsenceEntry absenceEntry : getAbsenceEntries()) {
			if(absenceEntry.getLogin().equals(preferences.getString("login", null))) {
				Response response = MSGClient.getInstance(mContext).removeAbsenceEntry(
						preferences
								.getString("organization", null),
						preferences.getString("login", null),
						absenceEntry.getId());
				
				if (response.getCode() == 401) {
					RESULT = 103;
					break;
				} else if (response.getCode() != 200) {
					RESULT = 205;
					break;
				}
			}
		}
		return RESULT;
	}

	/**
	 * Resets the shared state, for example when the session data is discarded.
	 */
	public static void clearAbsenceEntries() {
		absenceEntries.clear();
		LAST_UPDATED = 0;
		currentAbsenceEntry = null;
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		Integer TASK_RESULT = 0;
		// Returns 1 without trying the network when offline.
		if (!NetworkUtil.isConnected(mContext)) {
			return 1;
		} else {
			// Do the task; renew the session and retry once if it has expired
			TASK_RESULT = doRequestedTask(params);
			// Retries only when renewSession returns 100; otherwise 103 is the result.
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
		// params needs at least one element; an unknown code leaves the result at 0.
		switch (params[0]) {
		case 208:
			RESULT = updateAbsenceEntries("", "");
			break;
		case 207:
			RESULT = updateCurrentAbsenceEntry();
			break;
		case 209:
			// The duration passed to the server is the difference between the entry's end time and
			// now, as computed by DateUtil.dateDiff.
			RESULT = setCurrentAbsenceEntry(DateUtil.dateDiff(mAbsenceEntry.getEndTime(), new Date()));
			break;
		case 210:
			RESULT = removeCurrentAbsenceEntries();
			break;
		case 211:
			RESULT = addAbsenceEntry();
			break;
		case 212:
			RESULT = removeAbsenceEntry();
			break;
		case 213:
			RESULT = removeAllAbsenceEntries();
			break;
		}
		return RESULT;
	}
}
