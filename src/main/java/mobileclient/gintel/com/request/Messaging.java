/*
 * Sends an SMS or an email through MSGClient for the logged-in user, taking organization and login
 * from the default SharedPreferences. The constructors store recipients, sender, message and, for
 * email, subject. doInBackground runs sendSMS for 806 or sendMail for 807. With no network nothing
 * is sent and 1 is returned; a 103 result brings one session renewal and, if that returns 100, one
 * retry. The static senders and isValidEmailAddress can also be called directly from within the
 * package.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobileclient.gintel.com.model.messaging.EmailDto;
import mobileclient.gintel.com.model.messaging.SmsDto;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.SendEmailResponse;
import mobileclient.gintel.com.msgclient.types.SendSMSResponse;
import mobileclient.gintel.com.util.NetworkUtil;

public class Messaging extends RequestTask {

    private static String TAG = "Messaging";

    private List<String> mRecipients;
    private String mSender;
    private String mMessage;
    private String mSubject;
    Context mContext;

    /**
     * Email constructor. The four-argument constructor leaves mSubject null, so it suits only SMS
     * (806).
     */
    public Messaging(List<String> recipients, String sender, String subject, String message, Context contx) {
        this(recipients, sender, message, contx);
        this.mSubject = subject;
    }

    public Messaging(List<String> recipients, String sender, String message, Context contx){
        mContext = contx;
        mRecipients = recipients;
        mSender = sender;
        mMessage = message;
    }

    /**
     * Drops null and empty recipients first, so ["", null, "555"] becomes ["555"], and then sends
     * with the login as paying party. A list left empty by this filtering is still sent. Code 200
     * gives 800, 401 gives 103, and any other code or an exception gives 801.
     */
    static int sendSMS(List<String> recipients, String sender, String message, Context contx) {
        int result = 0; // error occurred while sending message

        try {
            // remove empty recipients which may have occured
            List<String> finalRecipients = new ArrayList<String>();
            for (String recipient : recipients) {
                if (recipient != null && recipient.length() > 0) {
                    finalRecipients.add(recipient);
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);

            SmsDto message_dto = new SmsDto();
            message_dto.setMessage(message);
            message_dto.setPayingParty(prefs.getString("login", null));
            message_dto.setSender(sender);
            message_dto.getRecipients().addAll(finalRecipients);

            SendSMSResponse sSSR = MSGClient.getInstance(contx).sendSMSWithDto(prefs.getString("organization", null), prefs.getString("login", null), message_dto);

            if (sSSR.getCode() == 200) {
                result = 800; // message sent
            } else if (sSSR.getCode() == 401) {
                result = 103;
            } else {
                result = 801; // error occurred sending message
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            result = 801; // error occurred sending message
        }

        return result;
    }

    /**
     * An empty recipient list returns 804 without a request; a null list throws inside the try and
     * also gives 804. The sender's full name comes from the "full_name" preference and is empty if
     * unset. Code 200 gives 803, 401 gives 103, and anything else gives 804.
     */
    static int sendMail(List<String> recipients, String sender, String subject, String message, Context contx) {

        int result = 0; // error occurred while sending message

        try {
            // Can not send email to empty recipient list
            if (recipients.size() < 1) {
                return 804; // error occurred sending mail
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contx);

            EmailDto email_dto = new EmailDto();
            email_dto.setMessage(message);
            email_dto.setSenderFullName(prefs.getString("full_name", ""));
            email_dto.setSender(sender);
            email_dto.setSubject(subject);
            email_dto.getRecipients().addAll(recipients);

            SendEmailResponse sESR = MSGClient.getInstance(contx).sendEmailWithDto(prefs.getString("organization", null), prefs.getString("login", null), email_dto);

            if (sESR.getCode() == 200) {
                result = 803; // message sent
            } else if (sESR.getCode() == 401) {
                result = 103;
            } else {
                result = 804; // error occurred sending message
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
            result = 804; // error occurred sending message
        }

        return result;
    }

    static boolean isValidEmailAddress(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";

        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);

        return matcher.matches();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int resultInt = 0;

        // check if the user is connected to the network
        if (!(NetworkUtil.isConnected(mContext))) {
            return 1;
        }

        resultInt = doRequestedTask(params);

        // check if user's session is still valid
        // if not, renew session
        if (resultInt == 103) {
            int sessionRenewResult = Authentication.renewSession(mContext);

            // session has been renewed, retry sending message
            if (sessionRenewResult == 100) {
                return doRequestedTask(params);
            }
        }

        return resultInt;
    }

    /**
     * 806 sends the SMS, 807 sends the email, and any other code returns 0.
     */
    private int doRequestedTask(Integer... params) {
        switch (params[0]) {
            case 806:
                return sendSMS(mRecipients, mSender, mMessage, mContext);

            case 807:
                return sendMail(mRecipients, mSender, mSubject, mMessage, mContext);

            default:
                return 0; // error
        }
    }
}
