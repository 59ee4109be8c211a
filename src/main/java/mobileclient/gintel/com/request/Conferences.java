/*
 * Runs as a background request task that does one of two jobs. Task code 700 refreshes a
 * process-wide cache of reserved conferences from the server. Task code 701 reserves a conference
 * if needed and sends its details to participants by SMS and/or email. doInBackground checks
 * connectivity first: when offline it reloads the cache from the JSON last saved to storage (only
 * for 700) and returns 1. When online, doRequestedTask dispatches on the first integer, and a 103
 * result causes one session renewal and one retry. All instances share the static map, which
 * callers read through the static getters.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.conference.Conference;
import mobileclient.gintel.com.model.conference.Participant;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetReservedConferencesResponse;
import mobileclient.gintel.com.msgclient.types.ReserveConferenceResponse;
import mobileclient.gintel.com.util.ListUtil;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class Conferences extends RequestTask {

    private static String TAG = "Conferences";

    /**
     * Five minutes expressed in milliseconds (300 seconds times 1000).
     */
    public final static long REFRESH_REQUIRED_TIME = 300 * 1000;

    /**
     * Keyed by conference id, so a second put with the same id replaces the earlier entry; static,
     * so every task instance and caller sees the same cache.
     */
    private static Map<String, Conference> reservedConferences = Collections.synchronizedMap(new HashMap<String, Conference>());
    public static long LAST_UPDATED;

    private Conference mConference;
    private List<Participant> mParticipants;
    protected String mMessage;
    protected boolean mSendSMS;
    protected boolean mSendEmail;

    Context mContext;

    /**
     * Returns a new list rather than the map's view, sorted by ListUtil.sortList; an empty cache
     * yields a fresh empty list without calling the sorter.
     */
    public static List<Conference> getReservedConferences(Context context) {
        if (!reservedConferences.isEmpty()) {
            List<Conference> confs = new ArrayList<>(reservedConferences.values());
            return ListUtil.sortList(confs, context);
        }
        return new ArrayList<>();
    }

    public static Conference getReservedConference(String id) {
        return reservedConferences.get(id);
    }

    public static void clearConferences() {
        reservedConferences.clear();
        // Reset together with the cache so both describe the same empty state.
        LAST_UPDATED = 0;
    }

    /**
     * Used for the refresh task (700); the reservation fields stay unset.
     */
    public Conferences(Context context) {
        mContext = context;
    }

    /**
     * Used for the reservation task (701); participants, message and the two flags feed
     * sendConferenceMessages.
     */
    public Conferences(Conference conference, List<Participant> participants,
                       String message, boolean sendSMS,
                       boolean sendEmail, Context context) {
        mConference = conference;
        mContext = context;
        mParticipants = participants;
        mMessage = message;
        mSendSMS = sendSMS;
        mSendEmail = sendEmail;
    }

    /**
     * Asks the server for the user's reserved conferences, using organization and login from
     * default preferences. On 200 it replaces the cache and returns 709; 403 gives 104 and 401
     * gives 103, which doInBackground treats as an expired session. Any other code, or any
     * exception, returns 0 and leaves the cache untouched.
     */
    private int updateReservedConferences() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement response = MSGClient.getInstance(mContext).getReservedConferences(
                    preferences.getString("organization", null),
                    preferences.getString("login", null));
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Date fields arrive as numeric epoch milliseconds, so a value of 1000 becomes one
            // second after the epoch.
            gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonBuilder.create();
            GetReservedConferencesResponse getResponse = gson.fromJson(response, GetReservedConferencesResponse.class);
            if (getResponse.getCode() == 200) {
                // Cleared before refilling so conferences no longer on the server drop out of the
                // cache.
                reservedConferences.clear();
                for (Conference conference : getResponse.getReservedConferences()) {
                    reservedConferences.put(conference.getId(), conference);
                }
                // The raw JSON is saved under the same name updateOfflineReservedConferences
                // reads, letting the offline path rebuild this cache later.
                StorageUtil.writeToFile("ReservedConferences", response.toString(), mContext);
                return 709;
            } else if (getResponse.getCode() == 403) {
                return 104;
            } else if (getResponse.getCode() == 401) {
                return 103;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rebuilds the cache from the saved JSON with the same Date handling. It returns 709 whatever
     * happens. A failure while reading or parsing leaves the cache as it was, because clearing
     * only happens after parsing succeeds.
     */
    private int updateOfflineReservedConferences() {
        try {
            String response = StorageUtil.readFromFile("ReservedConferences", mContext);
            Log.d(TAG, "response from file: " + response);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context)
                        throws JsonParseException {
                    return new Date(json.getAsJsonPrimitive().getAsLong());
                }
            });
            Gson gson = gsonBuilder.create();
            GetReservedConferencesResponse getResponse = gson.fromJson(response, GetReservedConferencesResponse.class);
            reservedConferences.clear();
            for (Conference conference : getResponse.getReservedConferences()) {
                reservedConferences.put(conference.getId(), conference);
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return 709;
    }

    /**
     * An id that is null, empty or "-1" marks a conference not yet known to the server. Such a
     * conference is reserved first, and the server's returned copy is cached and used for the
     * messages. Otherwise messages go straight out for the existing conference. A 403 gives 104,
     * 401 gives 103, and everything else gives 710. That includes a 200 without a conference and
     * any exception, even one thrown while sending.
     */
    private int reserveConference() {
        try {
            if (mConference.getId() == null ||
                    mConference.getId().equals("") ||
                    mConference.getId().equals("-1")) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                ReserveConferenceResponse response = MSGClient.getInstance(mContext).reserveConference(
                        preferences.getString("organization", null),
                        preferences.getString("login", null),
                        mConference);
                if (response.getCode() == 200) {
                    Conference reservedConference = response.getReservedConference();
                    if (reservedConference != null) {
                        reservedConferences.put(reservedConference.getId(), reservedConference);
                        return sendConferenceMessages(response.getReservedConference());
                    }
                } else if (response.getCode() == 403) {
                    return 104;
                } else if (response.getCode() == 401) {
                    return 103;
                }
            } else {
                return sendConferenceMessages(mConference);
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return 710;
    }

    /**
     * Builds one text for both channels: the user's message, a blank line, the scheduled time
     * formatted as dd-MM-yyyy HH:mm, then the conference number and PIN after their localized
     * labels.
     */
    private int sendConferenceMessages(Conference conference) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);

        String message = mMessage + "\n\n";
        message += mContext.getString(R.string.conference_date) + " " + formatter.format(conference.getScheduled()) + "\n";
        message += mContext.getString(R.string.conference_number) + " " + conference.getNumber() + " ";
        message += mContext.getString(R.string.pin) + " " + conference.getPinCode();
        boolean conferenceMessageSent = false;
        if (mSendSMS) {
            List<String> numbers = new ArrayList<>();
            for (Participant participant : mParticipants) {
                // Participants without a number are skipped; the SMS call still runs if none
                // remain.
                if (participant.getNumber() != null && participant.getNumber().length() > 0) {
                    numbers.add(participant.getNumber());
                }
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String fullNumber = preferences.getString("full_number", "");
            // Only a result of 800 from Messaging.sendSMS counts as sent.
            conferenceMessageSent = Messaging.sendSMS(numbers, fullNumber, message, mContext) == 800;
        }

        boolean conferenceEmailSent = false;
        if (mSendEmail) {
            String subject = mContext.getString(R.string.conference_email_subject);
            // Stays empty unless the user's own full_number matches an online contact with a valid
            // email address.
            String senderAddress = "";

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String fullNumber = preferences.getString("full_number", "");
            EndUser endUser = Contacts.getOnlineContactUsingFullNumber(fullNumber);
            if (endUser != null && endUser.getEmail() != null && Messaging.isValidEmailAddress(endUser.getEmail())) {
                senderAddress = endUser.getEmail();
            }
            List<String> recipients = new ArrayList<>();
            for (Participant participant : mParticipants) {
                if (participant.getEmail() != null && participant.getEmail().length() > 0 && Messaging.isValidEmailAddress(participant.getEmail())) {
                    recipients.add(participant.getEmail());
                }
            }
            // Only a result of 803 from Messaging.sendMail counts as sent.
            conferenceEmailSent = Messaging.sendMail(recipients, senderAddress, subject, message, mContext) == 803;
        }
        // Result codes: 708 when both channels were requested and both failed. With SMS sent, the
        // code is 705 if email was also sent, 707 if email failed, and 704 if email wasn't
        // requested. With only email sent, the code is 706 if SMS failed and 703 if SMS wasn't
        // requested. Otherwise 702, for example when nothing was requested or only one channel was
        // requested and it failed.
        if ((mSendSMS && !conferenceMessageSent) && (mSendEmail && !conferenceEmailSent)) {
            return 708;
        } else if (mSendSMS && conferenceMessageSent) {
            if (mSendEmail && conferenceEmailSent) {
                return 705;
            } else if (mSendEmail && !conferenceEmailSent) {
                return 707;
            }
            return 704;
        } else if (mSendEmail && conferenceEmailSent) {
            if (mSendSMS && conferenceMessageSent) {
                return 705;
            } else if (mSendSMS && !conferenceMessageSent) {
                return 706;
            }
            return 703;
        }
        return 702;
    }

    @Override
    protected Integer doInBackground(Integer... integers) {
        // Offline, a refresh falls back to the saved copy, but the caller still receives 1 instead
        // of the 709 it returns.
        if (!NetworkUtil.isConnected(mContext)) {
            if (integers[0].intValue() == 700) {
                updateOfflineReservedConferences();
            }
            return 1;
        }
        // A 103 triggers one session renewal; only if that returns 100 is the task rerun, and the
        // rerun's result is returned even if it is 103 again.
        int response = doRequestedTask(integers);
        if (response == 103) {
            if (Authentication.renewSession(mContext) == 100) {
                return doRequestedTask(integers);
            }
        }
        return response;
    }

    /**
     * integers must hold at least one element; codes other than 700 and 701 return 0.
     */
    private int doRequestedTask(Integer... integers) {
        switch (integers[0].intValue()) {
            case 700:
                return updateReservedConferences();
            case 701:
                return reserveConference();
            default:
                return 0;
        }
    }
}
