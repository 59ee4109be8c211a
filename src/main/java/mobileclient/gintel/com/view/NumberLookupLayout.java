/*
 * Fills the call-lookup overlay: it inflates view_number_lookup, wires the close and transfer
 * buttons, and runs two requests one after the other. The Calls result may first replace
 * mCallingNumber with a number taken from active incoming unanswered calls; the Whitepages request
 * is then started for that number, and its result code decides the text placed in lookup. Both
 * buttons finish by calling NumberLookUpUtil.removeCallOverlay, which holds the static reference
 * to this view and takes it off the window.
 */
package mobileclient.gintel.com.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.activity.ClientTabActivity;
import mobileclient.gintel.com.model.callcontrol.Call;
import mobileclient.gintel.com.model.whitepages.SearchResult;
import mobileclient.gintel.com.request.Calls;
import mobileclient.gintel.com.request.Whitepages;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NumberLookUpUtil;
import mobileclient.gintel.com.util.NumberUtil;

public class NumberLookupLayout extends LinearLayout implements View.OnClickListener {

    private static String TAG = "NumberLookupLayout";
    Context mContext;
    TextView lookup;
    Button btnTransfer;
    ImageButton close;
    /**
     * Starts as the constructor argument; the active-calls result may replace it before the
     * Whitepages request is built, and the later formatting and contact lookups read the replaced
     * value.
     */
    String mCallingNumber;
    SharedPreferences prefs;

    public NumberLookupLayout(String callingNumber, Context context) {
        super(context);
        Fabric.with(context, new Crashlytics());
        mContext = context;
        mCallingNumber = callingNumber;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_number_lookup, this);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        initializeElements();
        try {
            // get Active Incoming UnAnswered calls, then look up the calling number they give;
            // the answers arrive on the main thread
            new Calls(mContext) {
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    onGetActiveCallsTaskCompleted(result);
                    // Built inside the Calls callback, after onGetActiveCallsTaskCompleted, so it
                    // searches for the number that step may have picked rather than the
                    // constructor argument.
                    new Whitepages(mCallingNumber, mContext) {
                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            onTaskCompleted(result);
                        }
                    }.execute(1001);
                }
            }.execute(623);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initializeElements() {
        lookup = findViewById(R.id.lookup);
        btnTransfer = findViewById(R.id.btnTransfer);
        close = findViewById(R.id.btnClose);
        btnTransfer.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                NumberLookUpUtil.removeCallOverlay();
                break;
            case R.id.btnTransfer:
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity;
                // CLEAR_TOP finishes activities above an existing ClientTabActivity in that task.
                // The overlay is removed afterwards.
                Intent myIntent = new Intent(mContext, ClientTabActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(myIntent);
                NumberLookUpUtil.removeCallOverlay();
                break;
        }
    }

    /**
     * Maps the Whitepages result code to the lookup text: 1002 reads the shared Whitepages
     * results, the other listed codes show fixed strings, and any unlisted code shows no_results.
     */
    public void onTaskCompleted(int request) {
        Log.d(TAG, "onTaskCompleted(" + request + ")");
        switch (request) {
            case 1002:
                String result = "";
                if (Whitepages.getResults() != null && Whitepages.getResults().size() > 0) {
                    List<SearchResult> results = Whitepages.getResults();
                    for (SearchResult searchResult : results) {
                        // A result whose number equals the caller's E.164 form, with '+' and the
                        // region from COUNTRY_CODE, wins; without a match the first result is
                        // used, and the text is rendered as HTML.
                        if (searchResult.getNumber().equals(NumberUtil.formatNumberToE164(mCallingNumber, mContext.getString(R.string.COUNTRY_CODE), false))) {
                            result = getResultInfo(searchResult);
                            break;
                        }
                    }
                    if (result.equals("")) // get first result
                        result = getResultInfo(results.get(0));
                    lookup.setText(Html.fromHtml(result));
                } else {
                    // With no results, NameUtil.getContactName is asked with the database form
                    // (E.164 without '+'), and an empty name shows the unknown string.
                    String name = NameUtil.getContactName(NumberUtil.formatNumberForDatabase(mCallingNumber, mContext.getString(R.string.COUNTRY_CODE), false), mContext);
                    name = name.equals("") ? mContext.getString(R.string.unknown) : name;
                    lookup.setText(name);
                }
                break;
            case 103:
                lookup.setText(mContext.getString(R.string.timeout_message));
                break;
            case 1000:
                lookup.setText(mContext.getString(R.string.number_lookup_unsupported));
                break;
            case 404:
                lookup.setText(mContext.getString(R.string.unknown));
                break;
            case 1:
                lookup.setText(mContext.getString(R.string.no_internet));
                break;
            default:
                lookup.setText(mContext.getString(R.string.no_results));
                break;
        }
    }


    /**
     * Only code 617 changes state, by choosing which call's number to look up; every other code
     * just logs and leaves mCallingNumber unchanged.
     */
    public void onGetActiveCallsTaskCompleted(int request) {
        Log.d(TAG, "onGetActiveCallsTaskCompleted(" + request + ")");
        List<Call> activeIncomingUnansweredCalls;
        switch (request) {
            case 1:
                Log.i(TAG, "No internet connectivity when trying to get active calls.");
                break;
            case 617:
                activeIncomingUnansweredCalls = Calls.getActiveIncomingUnansweredCalls();
                if (activeIncomingUnansweredCalls != null && activeIncomingUnansweredCalls.size() > 0) {
                    if (activeIncomingUnansweredCalls.size() == 1) { // 1 active call
                        updateCallingNumber(activeIncomingUnansweredCalls.get(0));
                    } else { // >= 2 active calls
                        // get latest inbound call
                        Call inBoundSession = getInboundSession(activeIncomingUnansweredCalls);
                        if (inBoundSession != null) {
                            updateCallingNumber(inBoundSession);
                            if (!TextUtils.isEmpty(inBoundSession.getRedirectingNumber())) {
                                // get redirection call
                                Call answerGroupSession = getAnswerGroupSession(activeIncomingUnansweredCalls, inBoundSession.getRedirectingNumber());
                                updateCallingNumber(answerGroupSession);
                            }
                        }
                    }
                }
                break;
            case 103:
                Log.i(TAG, "Session timed out when getting active calls.");
                break;
            case 104:
                Log.e(TAG, "Not authorized to get active calls.");
                break;
            default:
                Log.e(TAG, "Failed getting active calls.");
                break;
        }
    }

    /**
     * Builds HTML with the bold 'last first' name, the display-formatted calling number, then the
     * address, each on its own line; e.g. last 'Berg', first 'Ann' gives '<b>Berg Ann</b><br />'
     * followed by the number. A literal 'null' string counts as missing, and with both names
     * missing the contact name or unknown is used.
     */
    public String getResultInfo(SearchResult sr) {
        String firstName = sr.getFirstName() != null && !sr.getFirstName().equals("null") ? sr.getFirstName() : "";
        String lastName = sr.getLastName() != null && !sr.getLastName().equals("null") ? sr.getLastName() : "";
        String address = sr.getAddress();
        String fullname = lastName + " " + firstName;
        if (fullname.trim().equals("")) {
            firstName = NameUtil.getContactName(NumberUtil.formatNumberForDatabase(mCallingNumber, mContext.getString(R.string.COUNTRY_CODE), false), mContext);
            firstName = firstName.equals("") ? mContext.getString(R.string.unknown) : firstName;
        } else
            firstName = fullname;
        return "<b>" + firstName + "</b><br />" + NumberUtil.formatNumberForDisplay(mCallingNumber, mContext.getString(R.string.COUNTRY_CODE), false) + "<br />" + address;
    }

    /**
     * Picks, among calls whose service number is not numeric, the one with the highest session id;
     * e.g. service numbers 'abc' (id 5), '12345' (id 9) and 'xyz' (id 7) give the 'xyz' call. Ties
     * keep the earlier call, and null is returned when every service number is numeric.
     */
    private Call getInboundSession(List<Call> activeCalls) {
        Call session = null;
        for (Call call : activeCalls) {
            if (!isNumeric(call.getServiceNumber())) {
                if (session == null) session = call;
                else {
                    if (session.getSessionId() < call.getSessionId())
                        session = call;
                }
            }
        }
        return session;
    }

    /**
     * Returns the first call whose service number equals redirectingNumber exactly, or null; the
     * caller checks redirectingNumber with TextUtils.isEmpty first, so it is never null here.
     */
    private Call getAnswerGroupSession(List<Call> activeCalls, String redirectingNumber) {
        for (Call call : activeCalls) {
            if (redirectingNumber.equals(call.getServiceNumber()))
                return call;
        }
        return null;
    }

    /**
     * Numeric means parseable as a long: a leading '+' or '-' is accepted, while null, empty,
     * non-digit and out-of-range strings are not.
     */
    private boolean isNumeric(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The generic number is preferred over the calling number; a null call, or one with both
     * empty, leaves mCallingNumber unchanged.
     */
    private void updateCallingNumber(Call call) {
        if (call != null) {
            if (!TextUtils.isEmpty(call.getGenericNumber()))
                mCallingNumber = call.getGenericNumber();
            else if (!TextUtils.isEmpty(call.getCallingNumber()))
                mCallingNumber = call.getCallingNumber();
        }
    }

}
