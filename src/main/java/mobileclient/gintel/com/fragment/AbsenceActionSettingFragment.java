/*
 * Edits four absence forwarding settings against the values cached in ForwardingNumbers.
 * onCreateView fills the form from the ForwardingNumbers getters. onActivityCreated starts
 * requests 231, 225, 227 and 229, and events 233, 237, 236 and 235 each reload one control from
 * those getters. Save compares each trimmed field, and the checked profile, with the getter's
 * value. It sends a request (226, 228, 230, 232) only for those that differ. hasUnsavedChanges
 * makes the same comparison for allowedBackPress.
 */
package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.request.ForwardingNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Where calls go during an absence: the absence profile picks the forwarding number, a colleague,
 * the switchboard or the answering service, each number being edited here. Changes are kept until
 * Save; leaving is refused while one is not saved.
 */
public class AbsenceActionSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag used for the event log lines.
     */
    public static String TAG = AbsenceActionSettingFragment.class.getSimpleName();

    private static final String ARG_ABSENCE_REASON = "absenceReason";

    /**
     * The host activity, cast in onAttach; the answering-service button is forwarded to it.
     */
    OnCallManagementSettingsSelectedListener mListener;

    /**
     * Reason id from the arguments; it stays 0 when none were given.
     */
    int mReasonId;

    RadioGroup absenceProfileGroup;
    EditText absenceForwardingNumber;
    EditText absenceColleagueNumber;
    EditText absenceSwitchboardNumber;

    /**
     * Server values of the absence profile, in the order of the radio buttons.
     */
    String[] profileValues;

    /**
     * The id lives in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static AbsenceActionSettingFragment newInstance(int reasonId) {
        AbsenceActionSettingFragment fragment = new AbsenceActionSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ABSENCE_REASON, reasonId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here means the subscriber is in place before onActivityCreated starts its
        // requests. onResume registers again after a pause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            mReasonId = getArguments().getInt(ARG_ABSENCE_REASON);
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener. A failed cast is rethrown with a message
            // naming the interface.
            mListener = (OnCallManagementSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnCallManagementSettingsSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_absence_action, container, false);

        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
        // When the reason is not found, the title keeps the layout's text.
        if (absenceReason != null) {
            ((TextView) v.findViewById(R.id.configTitle)).setText(absenceReason.getValue());
        }

        profileValues = getResources().getStringArray(R.array.absence_profile_values);
        absenceProfileGroup = (RadioGroup) v.findViewById(R.id.absenceProfileGroup);
        absenceForwardingNumber = (EditText) v.findViewById(R.id.absenceForwardingNumber);
        absenceColleagueNumber = (EditText) v.findViewById(R.id.absenceColleagueNumber);
        absenceSwitchboardNumber = (EditText) v.findViewById(R.id.absenceSwitchboardNumber);

        v.findViewById(R.id.answeringServiceSettings).setOnClickListener(this);
        v.findViewById(R.id.btnSave).setOnClickListener(this);

        // loadProfile needs profileValues and the radio group, both set just above.
        loadProfile();
        absenceForwardingNumber.setText(ForwardingNumbers.getAbsenceForwardingNumber());
        absenceColleagueNumber.setText(ForwardingNumbers.getAbsenceColleagueNumber());
        absenceSwitchboardNumber.setText(ForwardingNumbers.getAbsenceSwitchboardNumber());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each request is sent with a null value; its outcome arrives later as a MessageEvent.
        new ForwardingNumbers(null, getActivity()).execute(231);
        new ForwardingNumbers(null, getActivity()).execute(225);
        new ForwardingNumbers(null, getActivity()).execute(227);
        new ForwardingNumbers(null, getActivity()).execute(229);
    }

    private void loadProfile() {
        // Clearing first means a stored profile that matches no value, or is null, leaves nothing
        // checked rather than the previous choice.
        absenceProfileGroup.clearCheck();
        for (int i = 0; i < profileValues.length; i++) {
            // Child i of the group must be a RadioButton matching profileValues[i].
            if (profileValues[i].equals(ForwardingNumbers.getAbsenceProfile())) {
                ((RadioButton) absenceProfileGroup.getChildAt(i)).setChecked(true);
            }
        }
    }

    /**
     * The chosen profile value, or the stored one when no button is checked.
     */
    private String getSelectedProfile() {
        // With nothing checked the id is -1, findViewById finds no view, and indexOfChild returns
        // -1.
        int index = absenceProfileGroup.indexOfChild(absenceProfileGroup.findViewById(absenceProfileGroup.getCheckedRadioButtonId()));
        if (index < 0) {
            return ForwardingNumbers.getAbsenceProfile();
        }
        return profileValues[index];
    }

    private static boolean isChanged(String value, String stored) {
        // null and "" count as equal. For example, a value "" against a stored null is no change,
        // while "0123" against "123" is one.
        return !(value == null ? "" : value).equals(stored == null ? "" : stored);
    }

    private boolean hasUnsavedChanges() {
        // The || chain stops at the first setting that differs.
        return isChanged(getSelectedProfile(), ForwardingNumbers.getAbsenceProfile())
                || isChanged(absenceForwardingNumber.getText().toString().trim(), ForwardingNumbers.getAbsenceForwardingNumber())
                || isChanged(absenceColleagueNumber.getText().toString().trim(), ForwardingNumbers.getAbsenceColleagueNumber())
                || isChanged(absenceSwitchboardNumber.getText().toString().trim(), ForwardingNumbers.getAbsenceSwitchboardNumber());
    }

    /**
     * Sends only the values that differ from the stored ones.
     */
    private void save() {

        // Trimming means " 123 " typed against a stored "123" is not a change.
        String value = absenceForwardingNumber.getText().toString().trim();
        if (isChanged(value, ForwardingNumbers.getAbsenceForwardingNumber()))
            new ForwardingNumbers(value, getActivity()).execute(226);

        value = absenceColleagueNumber.getText().toString().trim();
        if (isChanged(value, ForwardingNumbers.getAbsenceColleagueNumber()))
            new ForwardingNumbers(value, getActivity()).execute(228);

        value = absenceSwitchboardNumber.getText().toString().trim();
        if (isChanged(value, ForwardingNumbers.getAbsenceSwitchboardNumber()))
            new ForwardingNumbers(value, getActivity()).execute(230);

        value = getSelectedProfile();
        if (isChanged(value, ForwardingNumbers.getAbsenceProfile()))
            new ForwardingNumbers(value, getActivity()).execute(232);
    }

    /**
     * Refuses, with a message, while a change is not saved.
     */
    public boolean allowedBackPress() {
        if (hasUnsavedChanges()) {
            // Without a view no message is shown, but leaving is still refused.
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.unsaved_changes), Snackbar.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {
            save();
        } else if (v.getId() == R.id.answeringServiceSettings) {
            mListener.onAnsweringServiceSettingsSelected();
        }
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        if (getActivity() == null) {
            return;
        }

        // Each refresh overwrites its control, including any unsaved edit the user made in it.
        switch (messageEvent.getEvent()) {
            case 233:
                loadProfile();
                break;
            case 237:
                absenceForwardingNumber.setText(ForwardingNumbers.getAbsenceForwardingNumber());
                break;
            case 236:
                absenceColleagueNumber.setText(ForwardingNumbers.getAbsenceColleagueNumber());
                break;
            case 235:
                absenceSwitchboardNumber.setText(ForwardingNumbers.getAbsenceSwitchboardNumber());
                break;
        }
    }

    /**
     * Implemented by the host, which opens the answering-service settings.
     */
    public interface OnCallManagementSettingsSelectedListener {
        void onAnsweringServiceSettingsSelected();
    }
}
