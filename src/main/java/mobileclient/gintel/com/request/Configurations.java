/*
 * Runs as a background request task that reads and writes the user's company display-number
 * settings and end-user profiles on the server. Results are kept in static fields shared by every
 * instance and read through static getters. The constructor captures one value and one flag, which
 * the setters use as the new setting. doInBackground returns 1 when offline; otherwise it runs the
 * operation selected by the first integer and, on 103, renews the session once and retries. The
 * display-number setters rely on updateDisplayCompanyNumber having filled the cache, and the
 * profile operations rely on updateProfiles having loaded the list.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobileclient.gintel.com.model.configuration.EndUserProfile;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetActiveProfileResponse;
import mobileclient.gintel.com.msgclient.types.GetCompanyDisplayNumberResponse;
import mobileclient.gintel.com.msgclient.types.GetEndUserProfilesResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;

public class Configurations extends RequestTask {

    private static String TAG = "Configurations";

    public static String APPID = "YOUR_APP_ID";

    /**
     * Replaced by the server's list in updateProfiles; getProfiles returns this same object, not a
     * copy.
     */
    static List<EndUserProfile> profiles = Collections.synchronizedList(new ArrayList<EndUserProfile>());

    public enum Positions {
        Top, Middle, Bottom;
    }

    public enum EntryType {
        ServiceNumber,
        Contacts,
        ScreeningListEntry,
        NumberEntry
    }

    /**
     * Holds the new company number for code 515 or the profile name for code 536; mConfigEnabled
     * holds the new flag for codes 516 and 517.
     */
    String mConfigValue;
    boolean mConfigEnabled;
    Context mContext;

    static EndUserProfile mActiveProfile;

    /**
     * These cached settings stay null/false until a successful read or write, and
     * clearConfigurations resets them.
     */
    static String mCompanyNumber;
    static boolean mFollowAgentState;
    static boolean mShowCompanyNumber;

    public enum Locale {
        no, en, de, da;

        /**
         * Maps "no", "en", "de" and "da" to ordinals 0 to 3; any other string falls back to en, so
         * "sv" gives 1. str must not be null.
         */
        public static int toInt(String str) {
            if (str.equals("no") || str.equals("en") || str.equals("de") || str.equals("da")) {
                return valueOf(str).ordinal();
            }
            return valueOf("en").ordinal();
        }
    }

    public static String getCompanyNumber() {
        return mCompanyNumber;
    }

    public static boolean isShowCompanyNumber() {
        return mShowCompanyNumber;
    }

    public static boolean isFollowAgentState() {
        return mFollowAgentState;
    }

    public Configurations(String configValue, boolean configEnabled, Context context) {
        mContext = context;
        mConfigEnabled = configEnabled;
        mConfigValue = configValue;
    }

    /**
     * On 200 it caches the number and both flags and returns 509; 401 gives 103; any other code or
     * an exception returns 0.
     */
    public int updateDisplayCompanyNumber() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetCompanyDisplayNumberResponse response = MSGClient.getInstance(mContext).getCompanyDisplayNumber(
                    preferences.getString("organization", null),
                    preferences.getString("login", null));
            if (response.getCode() == 200) {

                mCompanyNumber = response.getNumber();
                mShowCompanyNumber = response.isShown();
                mFollowAgentState = response.isAuto();
                return 509;

            } else if (response.getCode() == 401) {
                return 103;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return 0;
    }

    /**
     * Each setter sends all three values and changes only one, using mConfigValue or
     * mConfigEnabled. The others come from the cache.
     */
    public int setCompanyNumber() {
        return setCompanyDisplayNumber(mConfigValue, mShowCompanyNumber, mFollowAgentState);
    }

    public int setFollowAgentState() {
        return setCompanyDisplayNumber(mCompanyNumber, mShowCompanyNumber, mConfigEnabled);
    }

    public int setShowCompanyNumber() {
        return setCompanyDisplayNumber(mCompanyNumber, mConfigEnabled, mFollowAgentState);
    }

    /**
     * Returns 509 on 200 and 103 on 401. Any other code or exception gives 570. On 200 the three
     * values are written to the cache.
     */
    public int setCompanyDisplayNumber(String number, boolean show, boolean follow) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response res = MSGClient.getInstance(mContext).setCompanyDisplayNumber(
                    preferences.getString("organization", null),
                    preferences.getString("login", null),
                    number, show, follow);
            if (res.getCode() == 200) {
                mCompanyNumber = number;
                mShowCompanyNumber = show;
                mFollowAgentState = follow;
                return 509;
            } else if (res.getCode() == 401) {
                return 103;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 570;
        }
        return 570;
    }

    public static List<EndUserProfile> getProfiles() {
        return profiles;
    }

    /**
     * On 200 the cached list is swapped for the server's and 503 is returned; 401 gives 103,
     * anything else 0.
     */
    public int updateProfiles() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetEndUserProfilesResponse getResponse = MSGClient.getInstance(mContext).getEndUserProfiles(
                    preferences.getString("organization", null)
            );
            if (getResponse.getCode() == 200) {
                profiles = getResponse.getEndUserProfiles();
                return 503;
            } else if (getResponse.getCode() == 401) {
                return 103;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return 0;
    }

    public static EndUserProfile getActiveProfile() {
        return mActiveProfile;
    }

    /**
     * Matches the server's active profile id against the cached list, with the last match winning.
     * If no profile matches, mActiveProfile keeps its old value, yet 503 is still returned.
     */
    public int updateActiveProfile() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetActiveProfileResponse getResponse = MSGClient.getInstance(mContext).getActiveProfile(
                    preferences.getString("organization", null),
                    preferences.getString("login", null));
            if (getResponse.getCode() == 200) {
                int activeProfile = getResponse.getActiveProfile();
                for (int i = 0; i < profiles.size(); i++) {
                    if (profiles.get(i).getId() == activeProfile) {
                        mActiveProfile = profiles.get(i);
                    }
                }
                return 503;
            } else if (getResponse.getCode() == 401) {
                return 103;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return 0;
    }

    /**
     * Looks up the profile whose name equals mConfigValue, with the last match winning. If none
     * matches, id stays -1, that is sent to the server, and a 200 then sets the active profile to
     * null. A 401 gives 103; anything else, including an exception, returns 571.
     */
    public int setActiveProfile() {
        EndUserProfile profile = null;
        int id = -1;
        try {
            for (int i = 0; i < profiles.size(); i++) {
                if (profiles.get(i).getName().equals(mConfigValue)) {
                    id = profiles.get(i).getId();
                    profile = profiles.get(i);
                }
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response res = MSGClient.getInstance(mContext).setActiveProfile(
                    preferences.getString("organization", null),
                    preferences.getString("login", null), id);
            if (res.getCode() == 200) {
                mActiveProfile = profile;

                return 503;
            } else if (res.getCode() == 401) {
                return 103;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 571;
        }
        return 571;
    }

    /**
     * Clears whichever list object profiles currently refers to, which after a successful
     * updateProfiles is the server's list.
     */
    public static void clearConfigurations() {
        mCompanyNumber = null;
        mActiveProfile = null;
        mShowCompanyNumber = false;
        mFollowAgentState = false;
        profiles.clear();
    }

    /**
     * A 103 triggers one session renewal; only if that returns 100 is the task rerun, and the
     * rerun's result is returned as is.
     */
    @Override
    protected Integer doInBackground(Integer... integers) {
        if (!NetworkUtil.isConnected(mContext)) {
            return 1;
        }
        int response = doRequestedTask(integers);
        if (response == 103) {
            if (Authentication.renewSession(mContext) == 100) {
                return doRequestedTask(integers);
            }
        }
        return response;
    }

    /**
     * Codes: 534 loads profiles, 535 reads the active profile and 536 sets it. 514 reads the
     * display number, and 515, 516 and 517 set the number, follow-agent flag and show flag
     * respectively. Unknown codes return 0.
     */
    private int doRequestedTask(Integer... integers) {
        switch (integers[0].intValue()) {
            case 535:
                return updateActiveProfile();
            case 514:
                return updateDisplayCompanyNumber();
            case 534:
                return updateProfiles();
            case 536:
                return setActiveProfile();
            case 515:
                return setCompanyNumber();
            case 517:
                return setShowCompanyNumber();
            case 516:
                return setFollowAgentState();
        }

        return 0;
    }
}
