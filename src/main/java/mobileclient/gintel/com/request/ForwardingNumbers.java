/*
 * Reads and writes the signed-in user's call-forwarding settings on a server through MSGClient,
 * and keeps each last-known value in a static field that a static getter returns. A task instance
 * carries one value to write (mConfigValue) and, optionally, a setting type that picks the
 * private, working-hours or business variant of a setting. doInBackground receives a request code,
 * checks the network, and doRequestedTask sends the code to one update (read) or set (write)
 * method. Each of those methods takes organization and login from the default shared preferences,
 * calls the server, caches the value only on HTTP 200, and returns an int result code. A 401
 * becomes 103, and doInBackground then renews the session and runs the request one more time.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import java.net.HttpURLConnection;

import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetAcdGroupNumberNumberResponse;
import mobileclient.gintel.com.msgclient.types.GetNameValueResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.NetworkUtil;

/**
 * The static fields act as a process-wide cache shared by every instance. Any task that completes
 * a read or write changes what the static getters return, whichever instance did the work, so
 * callers can read values without keeping a reference to the task.
 */
public class ForwardingNumbers extends RequestTask{
    /**
     * Setting-type selectors for the three-argument constructor and the static getters. The code
     * only ever tests for 1 and 3, so 2, or any other value, selects the business keys and fields.
     * That includes the default 0 left by the two-argument constructor.
     */
    public static final int PRIVATE_FORWARDING_SETTINGS = 1;
    public static final int BUSINESS_FORWARDING_SETTINGS = 2;
    public static final int WORKING_HOURS_FORWARDING_SETTINGS = 3;
    /**
     * Business-variant caches, each null until a successful read or write. The private and
     * working-hours variants of the same settings live in the mPrivate* and mTimeRouting* fields
     * below.
     */
    private static String mForwardingNumber = null;
    private static String mColleagueNumber = null;
    private static String mSwitchboardNumber = null;
    /**
     * Absence settings have one variant only, and their methods never look at
     * mForwardingSettingType.
     */
    private static String mAbsenceForwardingNumber = null;
    private static String mAbsenceColleagueNumber = null;
    private static String mAbsenceSwitchboardNumber = null;
    /**
     * Filled from the ACD group number call rather than from a name-value key.
     */
    private static String mAnswerGroupNumber = null;
    private static String mActiveProfile = null;
    private static String mAbsenceProfile = null;
    private static String mNoReplyTimeFN = null;
    /**
     * Activation flag kept as the raw string the server returns. It is not reset by
     * clearForwardingNumbers.
     */
    private static String mForwardingActivatedPrivate = null;
    /**
     * Private-variant caches, used when the setting type is 1. clearForwardingNumbers does not
     * reset them.
     */
    private static String mPrivateActiveProfile = null;
    private static String mPrivateNoReplyTime = null;
    private static String mPrivateSwitchboardNumber = null;
    private static String mPrivateColleagueNumber = null;
    private static String mPrivateForwardingNumber = null;
    /**
     * Working-hours caches, used when the setting type is 3, along with the working-hours
     * activation flag. clearForwardingNumbers does not reset them either.
     */
    private static String mTimeRoutingActivated = null;
    private static String mTimeRoutingActiveProfile = null;
    private static String mTimeRoutingNoReplyTime = null;
    private static String mTimeRoutingSwitchboardNumber = null;
    private static String mTimeRoutingColleagueNumber = null;
    private static String mTimeRoutingForwardingNumber = null;
    /**
     * Server-side names passed to getEndUserNameValue and setEndUserNameValue. The active profile,
     * no-reply time, switchboard, secretary and UCCF settings each have a business, a private and
     * a working-hours key. The secretary keys feed the colleague-number fields, and the UCCF keys
     * feed the forwarding-number fields.
     */
    private final String ARG_ACTIVE_PROFILE = "ActiveProfile";
    private final String ARG_NO_REPLY_TIME_FN = "NoReplyTimeFN";
    private final String ARG_SWITCHBOARD_NUMBER = "SwitchboardNumber";
    private final String ARG_SECRETARY_NUMBER = "SecretaryNumber";
    private final String ARG_UCCF_NUMBER = "UCCFNumber";
    private final String ARG_FORWARDING_ACTIVATED_PRIVATE = "ForwardingActivatedPrivate";
    private final String ARG_PRIVATE_ACTIVE_PROFILE = "ActiveProfilePrivate";
    private final String ARG_PRIVATE_NO_REPLY_TIME_FN = "NoReplyTimePrivate";
    private final String ARG_PRIVATE_SWITCHBOARD_NUMBER = "SwitchboardNumberPrivate";
    private final String ARG_PRIVATE_SECRETARY_NUMBER = "SecretaryNumberPrivate";
    private final String ARG_PRIVATE_UCCF_NUMBER = "UCCFNumberPrivate";
    private final String ARG_TIME_ROUTING_ACTIVATED = "TimeRoutingActivatedFixed";
    private final String ARG_TIME_ROUTING_ACTIVE_PROFILE = "ActiveProfileOOO";
    private final String ARG_TIME_ROUTING_NO_REPLY_TIME_FN = "NoReplyTimeOOO";
    private final String ARG_TIME_ROUTING_SWITCHBOARD_NUMBER = "SwitchboardNumberOOO";
    private final String ARG_TIME_ROUTING_SECRETARY_NUMBER = "SecretaryNumberOOO";
    private final String ARG_TIME_ROUTING_UCCF_NUMBER = "UCCFNumberOOO";
    /**
     * Absence keys: one key per setting, with no per-type variant.
     */
    private final String ARG_ABSENCE_PROFILE = "AbsenceProfile";
    private final String ARG_ABSENCE_SWITCHBOARD_NUMBER = "AbsenceSwitchboardNumber";
    private final String ARG_ABSENCE_SECRETARY_NUMBER = "AbsenceSecretaryNumber";
    private final String ARG_ABSENCE_UCCF_NUMBER = "AbsenceUCCFNumber";
    /**
     * Stays 0 when the two-argument constructor is used, and every type-dependent method then
     * falls through to the business keys and fields.
     */
    private int mForwardingSettingType;
    /**
     * Used for the default shared preferences, MSGClient.getInstance, the connectivity check and
     * the session renewal.
     */
    Context mContext;
    /**
     * The value every set method sends to the server and, on HTTP 200, caches. Update methods
     * ignore it, so a read-only task can pass any value here.
     */
    private String mConfigValue;
    /**
     * For absence, answer-group and activation requests, which do not depend on a setting type.
     * Type-dependent requests built this way act on the business variant.
     */
    public ForwardingNumbers(String configValue, Context context) {
        mContext = context;
        mConfigValue = configValue;
    }

	/**
	 * Use this constructor when a type-dependent request has to target the private (1) or
	 * working-hours (3) variant.
	 */
	public ForwardingNumbers(String configValue, int forwardingSettingType, Context context) {
        mContext = context;
        mConfigValue = configValue;
        mForwardingSettingType = forwardingSettingType;
    }


    /**
     * Returns the last cached value, or null if no read or write of this flag has succeeded yet in
     * this process.
     */
    public static String getForwardingActivatedPrivate() {
        return mForwardingActivatedPrivate;
    }

    // Result codes: 103 means the session is not authorized, 0 means the update failed
    private int updateForwardingActivatedPrivate() {
        // Stays 0 when the server answers with something other than 200 or 401, and also when any
        // exception is thrown.
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Organization and login are read fresh on each call. A missing preference gives null,
            // and that null is passed on to MSGClient unchanged.
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_FORWARDING_ACTIVATED_PRIVATE);
            // The cache changes only on 200, so a failed read leaves the previous value in place.
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                mForwardingActivatedPrivate = getNameValueResponse.getValue();
                result = 590;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            // Every exception is logged and swallowed, including a NullPointerException if the
            // response is null. The method then returns its initial result instead of throwing.
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the private activation key. It starts at 588, which it returns for
     * any status other than 200 or 401 or after an exception. On success it returns 590, the same
     * code as the matching update.
     */
    private int setForwardingActivatedPrivate() {
        int result = 588;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_FORWARDING_ACTIVATED_PRIVATE, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                // The cache takes the value that was sent rather than re-reading it from the
                // server, so it matches whatever mConfigValue held for this task.
                mForwardingActivatedPrivate = mConfigValue;
                result = 590;
            } else {
                if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Null until updateTimeRoutingActivated or setTimeRoutingActivated succeeds.
     */
    public static String getTimeRoutingActivated() {
        return mTimeRoutingActivated;
    }

    /**
     * Same flow as the private activation read, using the working-hours activation key. Success
     * returns 589, a non-200/401 status or an exception returns 0, and 401 returns 103.
     */
    private int updateTimeRoutingActivated() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_TIME_ROUTING_ACTIVATED);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                mTimeRoutingActivated = getNameValueResponse.getValue();
                result = 589;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the working-hours activation key. It starts at 587 as the failure
     * code and returns 589 on success, which the read of the same flag also returns.
     */
    private int setTimeRoutingActivated() {
        int result = 587;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_TIME_ROUTING_ACTIVATED, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                mTimeRoutingActivated = mConfigValue;
                result = 589;
            } else {
                if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Example: getActiveProfile(1) returns the private profile, getActiveProfile(3) returns the
     * working-hours profile, and 2, 0 or any other value returns the business profile.
     */
    public static String getActiveProfile(int forwardingSettingType) {
        if(forwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
            return mPrivateActiveProfile;
        }
        if(forwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
            return mTimeRoutingActiveProfile;
        }
        return mActiveProfile;
    }

    /**
     * Picks the key from mForwardingSettingType, and after a 200 uses the same branching to choose
     * the field to fill. This keeps the stored value where getActiveProfile with the same type
     * looks for it. Success returns 234.
     */
    private int updateActiveProfile() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // The empty initial value is always replaced, because the nested if/else covers every
            // possible type.
            String profile="";
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_ACTIVE_PROFILE;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_ACTIVE_PROFILE;
                } else {
                    profile = ARG_ACTIVE_PROFILE;
                }
            }
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    profile);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                // These branches must stay in the same order as the key selection above. Otherwise
                // a private value could be cached in the business field.
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateActiveProfile=getNameValueResponse.getValue();
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingActiveProfile = getNameValueResponse.getValue();
                    } else {
                        mActiveProfile = getNameValueResponse.getValue();
                    }
                }
                result = 234;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the type-selected active-profile key. It returns 242 as the
     * failure code and 234 on success, the same success code as updateActiveProfile.
     */
    private int setActiveProfile() {
        int result = 242;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String profile;
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_ACTIVE_PROFILE;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_ACTIVE_PROFILE;
                } else {
                    profile = ARG_ACTIVE_PROFILE;
                }
            }
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    profile, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                // Only the variant named by this task's type is updated, and the other two cached
                // profiles are left as they were.
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateActiveProfile = mConfigValue;
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingActiveProfile = mConfigValue;
                    } else {
                        mActiveProfile = mConfigValue;
                    }
                }
                result = 234;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Example: getForwardingNumber(3) returns the working-hours UCCF value, while 2 or 0 return
     * the business one.
     */
    public static String getForwardingNumber(int forwardingSettingType) {
        if(forwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
            return mPrivateForwardingNumber;
        }
        if(forwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
            return mTimeRoutingForwardingNumber;
        }
        return mForwardingNumber;
    }

    /**
     * Reads the UCCF number key for the selected type into the matching forwarding-number field.
     * Success returns 508.
     */
    private int updateForwardingNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String numbertype ="";
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                numbertype = ARG_PRIVATE_UCCF_NUMBER;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    numbertype = ARG_TIME_ROUTING_UCCF_NUMBER;
                } else {
                    numbertype = ARG_UCCF_NUMBER;
                }
            }
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    numbertype);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateForwardingNumber = getNameValueResponse.getValue();
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingForwardingNumber = getNameValueResponse.getValue();
                    } else {
                        mForwardingNumber = getNameValueResponse.getValue();
                    }
                }
                result = 508;
            } else {
                    if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the type-selected UCCF key. It returns 575 as the failure code and
     * 508 on success, which it shares with updateForwardingNumber.
     */
    private int setForwardingNumber() {
        int result = 575;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String numbertype;
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                numbertype = ARG_PRIVATE_UCCF_NUMBER;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    numbertype = ARG_TIME_ROUTING_UCCF_NUMBER;
                } else {
                    numbertype = ARG_UCCF_NUMBER;
                }
            }
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    numbertype, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateForwardingNumber = mConfigValue;
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingForwardingNumber = mConfigValue;
                    } else {
                        mForwardingNumber = mConfigValue;
                    }
                }
                result = 508;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Example: with type 1 this returns the value read or written under the private secretary key.
     */
    public static String getColleagueNumber(int forwardingSettingType) {
        if(forwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
            return mPrivateColleagueNumber;
        }
        if(forwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
            return mTimeRoutingColleagueNumber;
        }
        return mColleagueNumber;
    }

    /**
     * Colleague numbers are stored on the server under the secretary keys. The key is chosen by
     * type, as in the other type-dependent reads, and success returns 507.
     */
    private int updateColleagueNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String profile= "";
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_SECRETARY_NUMBER;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_SECRETARY_NUMBER;
                } else {
                    profile = ARG_SECRETARY_NUMBER;
                }
            }

            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    profile);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateColleagueNumber = getNameValueResponse.getValue();
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingColleagueNumber = getNameValueResponse.getValue();
                    } else {
                        mColleagueNumber = getNameValueResponse.getValue();
                    }
                }
                result = 507;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the type-selected secretary key. It returns 582 as the failure
     * code and 507 on success.
     */
    private int setColleagueNumber() {
        int result = 582;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String profile="";
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_SECRETARY_NUMBER;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_SECRETARY_NUMBER;
                } else {
                    profile = ARG_SECRETARY_NUMBER;
                }
            }

            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    profile, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateColleagueNumber = mConfigValue;
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingColleagueNumber = mConfigValue;
                    } else {
                        mColleagueNumber = mConfigValue;
                    }
                }
                result = 507;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Example: getSwitchboardNumber(2) and getSwitchboardNumber(0) both return the business
     * switchboard number.
     */
    public static String getSwitchboardNumber(int forwardingSettingType) {
        if(forwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
            return mPrivateSwitchboardNumber;
        }
        if(forwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
            return mTimeRoutingSwitchboardNumber;
        }
        return mSwitchboardNumber;
    }

    /**
     * Reads the type-selected switchboard key into the matching switchboard field. Success returns
     * 506.
     */
    private int updateSwitchboardNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String profile;
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_SWITCHBOARD_NUMBER;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_SWITCHBOARD_NUMBER;
                } else {
                    profile = ARG_SWITCHBOARD_NUMBER;
                }
            }
            
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),profile);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateSwitchboardNumber = getNameValueResponse.getValue();
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingSwitchboardNumber = getNameValueResponse.getValue();
                    } else {
                        mSwitchboardNumber = getNameValueResponse.getValue();
                    }
                }
                result = 506;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }

        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the type-selected switchboard key. It returns 583 as the failure
     * code and 506 on success.
     */
    private int setSwitchboardNumber() {
        int result = 583;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String profile;
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_SWITCHBOARD_NUMBER;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_SWITCHBOARD_NUMBER;
                } else {
                    profile = ARG_SWITCHBOARD_NUMBER;
                }
            }
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),profile, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateSwitchboardNumber = mConfigValue;
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingSwitchboardNumber = mConfigValue;
                    } else {
                        mSwitchboardNumber = mConfigValue;
                    }
                }
                result = 506;
            } else {
                if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * The private and working-hours variants are held in mPrivateNoReplyTime and
     * mTimeRoutingNoReplyTime, and any other type returns mNoReplyTimeFN.
     */
    public static String getNoReplyTimeFN(int forwardingSettingType) {
        if(forwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
            return mPrivateNoReplyTime;
        }
        if(forwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
            return mTimeRoutingNoReplyTime;
        }
        return mNoReplyTimeFN;
    }

    /**
     * Reads the no-reply time as a string, without parsing or range checks. The key is chosen by
     * type, and success returns 545.
     */
    private int updateNoReplyTimeFN() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String profile;
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_NO_REPLY_TIME_FN;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_NO_REPLY_TIME_FN;
                } else {
                    profile = ARG_NO_REPLY_TIME_FN;
                }
            }

            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    profile);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateNoReplyTime = getNameValueResponse.getValue();
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingNoReplyTime = getNameValueResponse.getValue();
                    } else {
                        mNoReplyTimeFN = getNameValueResponse.getValue();
                    }
                }
                result = 545;
            } else {
                    if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue unchanged under the type-selected no-reply-time key. It returns 585 as
     * the failure code and 545 on success.
     */
    private int setNoReplyTimeFN() {
        int result = 585;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String profile;
            if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                profile = ARG_PRIVATE_NO_REPLY_TIME_FN;
            } else {
                if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                    profile = ARG_TIME_ROUTING_NO_REPLY_TIME_FN;
                } else {
                    profile = ARG_NO_REPLY_TIME_FN;
                }
            }
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    profile, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                if(mForwardingSettingType == PRIVATE_FORWARDING_SETTINGS){
                    mPrivateNoReplyTime = mConfigValue;
                } else {
                    if(mForwardingSettingType == WORKING_HOURS_FORWARDING_SETTINGS) {
                        mTimeRoutingNoReplyTime = mConfigValue;
                    } else {
                        mNoReplyTimeFN = mConfigValue;
                    }
                }
                result = 545;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Absence values ignore the setting type, so there is no type parameter here.
     */
    public static String getAbsenceForwardingNumber() {
        return mAbsenceForwardingNumber;
    }

    /**
     * Reads the absence UCCF key into mAbsenceForwardingNumber. Success returns 237.
     */
    private int updateAbsenceForwardingNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_UCCF_NUMBER);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceForwardingNumber = getNameValueResponse.getValue();
                result = 237;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the absence UCCF key. It returns 239 as the failure code and 237
     * on success.
     */
    private int setAbsenceForwardingNumber() {
        int result = 239;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_UCCF_NUMBER, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceForwardingNumber = mConfigValue;
                result = 237;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Null until an absence secretary read or write succeeds, or after clearForwardingNumbers.
     */
    public static String getAbsenceColleagueNumber() {
        return mAbsenceColleagueNumber;
    }

    /**
     * The absence colleague number comes from the absence secretary key. Success returns 236.
     */
    private int updateAbsenceColleagueNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_SECRETARY_NUMBER);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceColleagueNumber = getNameValueResponse.getValue();
                result = 236;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the absence secretary key. It returns 240 as the failure code and
     * 236 on success.
     */
    private int setAbsenceColleagueNumber() {
        int result = 240;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_SECRETARY_NUMBER, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceColleagueNumber = mConfigValue;
                result = 236;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Null until an absence switchboard read or write succeeds, or after clearForwardingNumbers.
     */
    public static String getAbsenceSwitchboardNumber() {
        return mAbsenceSwitchboardNumber;
    }

    /**
     * Reads the absence switchboard key. Success returns 235.
     */
    private int updateAbsenceSwitchboardNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_SWITCHBOARD_NUMBER);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceSwitchboardNumber = getNameValueResponse.getValue();
                result = 235;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the absence switchboard key. It returns 241 as the failure code
     * and 235 on success.
     */
    private int setAbsenceSwitchboardNumber() {
        int result = 241;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_SWITCHBOARD_NUMBER, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceSwitchboardNumber = mConfigValue;
                result = 235;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Holds the number from the ACD group call, not from a name-value key.
     */
    public static String getAnswerGroupNumber() {
        return mAnswerGroupNumber;
    }

    /**
     * Uses the dedicated getAcdGroupNumberNumber call with only organization and login, and takes
     * the value from getNumber instead of getValue. Success returns 505.
     */
    private int updateAnswerGroupNumber() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetAcdGroupNumberNumberResponse getAcdGroupNumberResponse = MSGClient.getInstance(mContext).getAcdGroupNumberNumber(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null));
            if(getAcdGroupNumberResponse.getCode() == HttpURLConnection.HTTP_OK) {
                mAnswerGroupNumber = getAcdGroupNumberResponse.getNumber();
                result = 505;
            } else {
                    if(getAcdGroupNumberResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Sends mConfigValue through setAcdGroupNumberNumber, which takes no key name. It returns 584
     * as the failure code and 505 on success.
     */
    private int setAnswerGroupNumber() {

        int result = 584;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setAcdGroupNumberNumber(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                mAnswerGroupNumber = mConfigValue;
                result = 505;
            } else {
                    if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        result = 103;
                    }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Null until an absence profile read or write succeeds, or after clearForwardingNumbers.
     */
    public static String getAbsenceProfile() {
        return mAbsenceProfile;
    }

    /**
     * Reads the absence profile key into mAbsenceProfile. Success returns 233.
     */
    private int updateAbsenceProfile() {
        int result = 0;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetNameValueResponse getNameValueResponse = MSGClient.getInstance(mContext).getEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_PROFILE);
            if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceProfile = getNameValueResponse.getValue();
                result = 233;
            } else {
                if(getNameValueResponse.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Writes mConfigValue under the absence profile key. It returns 243 as the failure code and
     * 233 on success.
     */
    private int setAbsenceProfile() {
        int result = 243;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).setEndUserNameValue(sharedPreferences.getString("organization", null),
                    sharedPreferences.getString("login", null),
                    ARG_ABSENCE_PROFILE, mConfigValue);

            if(response.getCode() == HttpURLConnection.HTTP_OK) {
                mAbsenceProfile = mConfigValue;
                result = 233;
            } else {
                if(response.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    result = 103;
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    /**
     * Resets the business, absence and answer-group caches to null. The private and working-hours
     * fields and both activation flags keep their values.
     */
    public static void clearForwardingNumbers( ) {
        mForwardingNumber = null;
        mColleagueNumber = null;
        mSwitchboardNumber = null;
        mAbsenceForwardingNumber = null;
        mAbsenceColleagueNumber = null;
        mAbsenceSwitchboardNumber = null;
        mAnswerGroupNumber = null;
        mActiveProfile = null;
        mAbsenceProfile = null;
        mNoReplyTimeFN = null;
    }
    /**
     * Returns 1 without contacting the server when there is no network. Otherwise it returns the
     * result code from the dispatched method, possibly after one retry.
     */
    @Override
    protected Integer doInBackground(Integer... arguments) {
        int result;
        // The connectivity check runs only once, before the first attempt, and is not repeated
        // before the retry.
        if(!NetworkUtil.isConnected(mContext)) {
            result = 1;
        } else {
            // arguments[0] holds the request code that doRequestedTask switches on.
            result = doRequestedTask(arguments);
            // On an unauthorized result the session is renewed once and the task retried
            if(result == 103 && Authentication.renewSession(mContext) == 100) {
                result = doRequestedTask(arguments);
            }
        }
        return result;
    }

    /**
     * Only type[0] is read. An empty array throws ArrayIndexOutOfBoundsException, and a null
     * element throws NullPointerException when it is unboxed for the switch. Neither is caught
     * here. An unlisted code matches no case and returns 0. Example: 523 runs setForwardingNumber,
     * which returns 508 on success.
     */
    private int doRequestedTask(Integer[] type) {
        int result = 0;
        switch(type[0]) {
            // Codes 225 to 232 cover the absence settings, pairing a read (odd code) with a write
            // (even code) for each one.
            case 225:
                result = updateAbsenceForwardingNumber();
                break;
            case 226:
                result = setAbsenceForwardingNumber();
                break;
            case 227:
                result = updateAbsenceColleagueNumber();
                break;
            case 228:
                result = setAbsenceColleagueNumber();
                break;
            case 229:
                result = updateAbsenceSwitchboardNumber();
                break;
            case 230:
                result = setAbsenceSwitchboardNumber();
                break;
            case 231:
                result = updateAbsenceProfile();
                break;
            case 232:
                result = setAbsenceProfile();
                break;
            // Codes 522 to 529, 535/536 and 543/544 also pair a read with a write. The
            // type-dependent ones act on the variant chosen at construction.
            case 522:
                result = updateForwardingNumber();
                break;
            case 523:
                result = setForwardingNumber();
                break;
            case 524:
                result = updateColleagueNumber();
                break;
            case 525:
                result = setColleagueNumber();
                break;
            case 526:
                result = updateSwitchboardNumber();
                break;
            case 527:
                result = setSwitchboardNumber();
                break;
            case 528:
                result = updateAnswerGroupNumber();
                break;
            case 529:
                result = setAnswerGroupNumber();
                break;
            case 535:
                result = updateActiveProfile();
                break;
            case 536:
                result = setActiveProfile();
                break;
            case 543:
                result = updateNoReplyTimeFN();
                break;
            case 544:
                result = setNoReplyTimeFN();
                break;
            // In this range both reads (591, 592) come before both writes (593, 594), unlike the
            // read/write pairing in the ranges above.
            case 591:
                result = updateTimeRoutingActivated();
                break;
            case 592:
                result = updateForwardingActivatedPrivate();
                break;
            case 593:
                result = setTimeRoutingActivated();
                break;
            case 594:
                result = setForwardingActivatedPrivate();
                break;
        }
        return result;
    }
}
