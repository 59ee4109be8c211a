/*
 * Shows the receiver's formatted number and a text field, and on send starts a Messaging request
 * to that single receiver. The receiver and the warning flag come from newInstance arguments,
 * which onCreate reads before onCreateView uses them. Between onCreate or onResume and onPause the
 * fragment listens on EventBus and reacts only to the completion code 800.
 */
package mobileclient.gintel.com.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.request.Messaging;
import mobileclient.gintel.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Writes a company SMS to one number, sent from the user's own number. The host shows whether
 * it was sent.
 */
public class SMSFragment extends Fragment implements View.OnClickListener {

    public static String TAG = SMSFragment.class.getSimpleName();

    private static final String ARG_RECEIVER_NUMBER = "receiverNumber";
    private static final String ARG_SHOW_SMS_WARNING = "showSmsWarning";

    String receiverNumber;
    boolean showSmsWarning;

    EditText smsText;
    Button btnSend;

    /**
     * The framework re-creates fragments through this empty constructor, so all state must come
     * from the arguments.
     */
    public SMSFragment() {
    }

    /**
     * showSmsWarning shows that the number may not receive SMS (not a valid mobile number).
     */
    public static SMSFragment newInstance(String receiverNumber, boolean showSmsWarning) {
        SMSFragment fragment = new SMSFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RECEIVER_NUMBER, receiverNumber);
        args.putBoolean(ARG_SHOW_SMS_WARNING, showSmsWarning);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded because onResume registers too, and onPause unregisters between the two.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Without arguments the receiver stays null and the warning stays off.
        if (getArguments() != null) {
            receiverNumber = getArguments().getString(ARG_RECEIVER_NUMBER);
            showSmsWarning = getArguments().getBoolean(ARG_SHOW_SMS_WARNING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sms, container, false);

        TextView smsReceiver = (TextView) v.findViewById(R.id.smsReceiver);
        // Formatting is for display only; the raw receiverNumber is what gets sent.
        smsReceiver.setText(NumberUtil.formatNumberForDisplay(receiverNumber, getString(R.string.COUNTRY_CODE), true));

        // The warning is only ever made visible here; otherwise the layout's own visibility is
        // kept.
        if (showSmsWarning) {
            v.findViewById(R.id.smsWarning).setVisibility(View.VISIBLE);
        }

        smsText = (EditText) v.findViewById(R.id.smsText);
        btnSend = (Button) v.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSend) {
            String message = smsText.getText().toString();
            // Whitespace-only text is ignored, but a non-empty message is sent untrimmed.
            if (message.trim().isEmpty())
                return;

            // sent from the user's own number, as the conference invitations are
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The sender comes from the full_number preference and is an empty string if it was
            // never stored. The receiver is wrapped in a one-element list, and 806 is the code
            // passed to execute.
            new Messaging(Collections.singletonList(receiverNumber), preferences.getString("full_number", ""),
                    message, getActivity()).execute(806);
        }
    }

    /**
     * A sent message is cleared from the text field; on failure (801, shown by the host) it stays.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Both checks skip the update once the fragment is detached or its view is destroyed,
        // since smsText would then belong to a discarded view.
        if (getActivity() != null && getView() != null && messageEvent.getEvent() == 800) {
            smsText.setText("");
        }
    }
}
