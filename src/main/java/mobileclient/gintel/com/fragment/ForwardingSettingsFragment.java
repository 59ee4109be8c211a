/*
 * Edits one forwarding setting, chosen by the type in the arguments, against values cached in
 * ForwardingNumbers. onCreateView fills the form from the cache and shows either the activation
 * switch or the answer group, depending on the type. onActivityCreated starts one read per value,
 * and onEvent copies each result into its own field. Save compares every field with its cached
 * value and sends a set request only where they differ; allowedBackPress uses the same comparisons
 * to refuse leaving while edits are unsent. The fragment listens on EventBus from onCreate until
 * onPause, and again from onResume.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.request.ForwardingNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Edits one forwarding type (1 private, 2 business, 3 working hours): the active profile, the
 * numbers it forwards to and the no-reply time. Changes are sent when Save is tapped, one set
 * request per changed value.
 */
public class ForwardingSettingsFragment extends Fragment implements View.OnClickListener {

    public static String TAG = ForwardingSettingsFragment.class.getSimpleName();

    /**
     * Shared by newInstance and onCreate.
     */
    private static final String ARG_FORWARDING_SETTING_TYPE = "forwardingSettingType";

    /**
     * Read in onCreate, before the view is built; any value other than the private and
     * working-hours constants takes the business branches throughout.
     */
    int forwardingSettingType;

    /**
     * Profile values in the order of the radio buttons.
     */
    String[] profileValues;

    TextView forwardingTitle;
    SwitchCompat swForwardingActivated;
    RadioGroup profileGroup;
    EditText forwardingNumber;
    EditText colleagueNumber;
    EditText switchboardNumber;
    EditText noReplyTime;
    LinearLayout answerGroupLayout;
    EditText answerGroupNumber;
    Button btnSave;

    /**
     * Public no-argument constructor, used by the framework to recreate the fragment; the type
     * comes back through the arguments.
     */
    public ForwardingSettingsFragment() {
    }

    public static ForwardingSettingsFragment newInstance(int forwardingSettingType) {
        ForwardingSettingsFragment fragment = new ForwardingSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FORWARDING_SETTING_TYPE, forwardingSettingType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here as well as in onResume; the check avoids a second registration, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            forwardingSettingType = getArguments().getInt(ARG_FORWARDING_SETTING_TYPE);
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
        // Events posted while the fragment is paused are not delivered; onResume subscribes again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forwarding_settings, container, false);
        initializeView(v);
        return v;
    }

    private void initializeView(View v) {
        // Loaded before showProfile and selectedProfile, which index it by child position.
        profileValues = getResources().getStringArray(R.array.forwarding_profile_values);

        forwardingTitle = (TextView) v.findViewById(R.id.forwardingTitle);
        swForwardingActivated = (SwitchCompat) v.findViewById(R.id.swForwardingActivated);
        profileGroup = (RadioGroup) v.findViewById(R.id.profileGroup);
        forwardingNumber = (EditText) v.findViewById(R.id.forwardingNumber);
        colleagueNumber = (EditText) v.findViewById(R.id.colleagueNumber);
        switchboardNumber = (EditText) v.findViewById(R.id.switchboardNumber);
        noReplyTime = (EditText) v.findViewById(R.id.noReplyTime);
        answerGroupLayout = (LinearLayout) v.findViewById(R.id.answerGroupLayout);
        answerGroupNumber = (EditText) v.findViewById(R.id.answerGroupNumber);
        btnSave = (Button) v.findViewById(R.id.btnSave);

        // Only private and working-hours forwarding can be switched on and off, and only business
        // forwarding has an answer group
        if (forwardingSettingType == ForwardingNumbers.PRIVATE_FORWARDING_SETTINGS) {
            forwardingTitle.setText(getString(R.string.private_forwarding));
            swForwardingActivated.setVisibility(View.VISIBLE);
        } else if (forwardingSettingType == ForwardingNumbers.WORKING_HOURS_FORWARDING_SETTINGS) {
            forwardingTitle.setText(getString(R.string.working_hours_forwarding));
            swForwardingActivated.setVisibility(View.VISIBLE);
        } else {
            forwardingTitle.setText(getString(R.string.business_forwarding));
            answerGroupLayout.setVisibility(View.VISIBLE);
        }

        // Drawn from the cache straight away; the reads started in onActivityCreated refresh each
        // field later.
        showProfile();
        // These getters take the type, except the answer group getter, which has a single value.
        forwardingNumber.setText(ForwardingNumbers.getForwardingNumber(forwardingSettingType));
        colleagueNumber.setText(ForwardingNumbers.getColleagueNumber(forwardingSettingType));
        switchboardNumber.setText(ForwardingNumbers.getSwitchboardNumber(forwardingSettingType));
        noReplyTime.setText(ForwardingNumbers.getNoReplyTimeFN(forwardingSettingType));
        answerGroupNumber.setText(ForwardingNumbers.getAnswerGroupNumber());
        // For business forwarding this reads the time-routing flag, but the switch is hidden there
        // and ignored by the save and back checks.
        swForwardingActivated.setChecked(isActivated());

        btnSave.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each read posts its own code, and onEvent shows that one value
        int[] operations = {535, 522, 524, 526, 543};
        for (int operation : operations) {
            // Every read gets the same null value and type; only the operation code differs.
            new ForwardingNumbers(null, forwardingSettingType, getActivity()).execute(operation);
        }

        if (forwardingSettingType == ForwardingNumbers.PRIVATE_FORWARDING_SETTINGS) {
            new ForwardingNumbers(null, forwardingSettingType, getActivity()).execute(592);
        } else if (forwardingSettingType == ForwardingNumbers.WORKING_HOURS_FORWARDING_SETTINGS) {
            new ForwardingNumbers(null, forwardingSettingType, getActivity()).execute(591);
        } else {
            new ForwardingNumbers(null, forwardingSettingType, getActivity()).execute(528);
        }
    }

    private void showProfile() {
        // A profile matching no value leaves whatever was checked before, because the group is not
        // cleared here.
        String activeProfile = ForwardingNumbers.getActiveProfile(forwardingSettingType);
        for (int i = 0; i < profileValues.length; i++) {
            if (profileValues[i].equals(activeProfile)) {
                ((RadioButton) profileGroup.getChildAt(i)).setChecked(true);
            }
        }
    }

    /**
     * Null while no profile is checked.
     */
    private String selectedProfile() {
        // With nothing checked the id is -1, findViewById returns null for it and indexOfChild
        // gives -1, so this returns null.
        int index = profileGroup.indexOfChild(profileGroup.findViewById(profileGroup.getCheckedRadioButtonId()));
        return index < 0 ? null : profileValues[index];
    }

    private boolean isActivated() {
        // parseBoolean gives true only for "true", in any case; null or any other text reads as
        // off.
        if (forwardingSettingType == ForwardingNumbers.PRIVATE_FORWARDING_SETTINGS)
            return Boolean.parseBoolean(ForwardingNumbers.getForwardingActivatedPrivate());
        return Boolean.parseBoolean(ForwardingNumbers.getTimeRoutingActivated());
    }

    private static String text(EditText field) {
        // Trimmed, so " 123 " and "123" count as the same value, and the trimmed form is what gets
        // sent.
        return field.getText().toString().trim();
    }

    /**
     * A value never read or saved (null) counts as empty.
     */
    private static boolean isChanged(String savedValue, EditText field) {
        // Example: a saved null and an empty field compare "" with "", so nothing has changed; a
        // saved "30" and a field holding "45" is a change.
        return !TextUtils.equals(savedValue == null ? "" : savedValue, text(field));
    }

    private boolean hasUnsavedChanges() {
        String profile = selectedProfile();
        // A group with nothing checked never counts as a change, and hidden fields are skipped;
        // these are the same conditions saveSettings uses.
        return (profile != null && !profile.equals(ForwardingNumbers.getActiveProfile(forwardingSettingType)))
                || isChanged(ForwardingNumbers.getForwardingNumber(forwardingSettingType), forwardingNumber)
                || isChanged(ForwardingNumbers.getColleagueNumber(forwardingSettingType), colleagueNumber)
                || isChanged(ForwardingNumbers.getSwitchboardNumber(forwardingSettingType), switchboardNumber)
                || isChanged(ForwardingNumbers.getNoReplyTimeFN(forwardingSettingType), noReplyTime)
                || (answerGroupLayout.getVisibility() == View.VISIBLE && isChanged(ForwardingNumbers.getAnswerGroupNumber(), answerGroupNumber))
                || (swForwardingActivated.getVisibility() == View.VISIBLE && swForwardingActivated.isChecked() != isActivated());
    }

    private void save(String savedValue, EditText field, int operation) {
        // Clearing a field that had a value sends an empty string.
        if (isChanged(savedValue, field)) {
            new ForwardingNumbers(text(field), forwardingSettingType, getActivity()).execute(operation);
        }
    }

    private void saveSettings() {
        String profile = selectedProfile();
        // A changed profile is sent first, then one request per changed field, each reported back
        // by its own event.
        if (profile != null && !profile.equals(ForwardingNumbers.getActiveProfile(forwardingSettingType))) {
            new ForwardingNumbers(profile, forwardingSettingType, getActivity()).execute(536);
        }

        save(ForwardingNumbers.getForwardingNumber(forwardingSettingType), forwardingNumber, 523);
        save(ForwardingNumbers.getColleagueNumber(forwardingSettingType), colleagueNumber, 525);
        save(ForwardingNumbers.getSwitchboardNumber(forwardingSettingType), switchboardNumber, 527);
        save(ForwardingNumbers.getNoReplyTimeFN(forwardingSettingType), noReplyTime, 544);

        // The answer group is sent only for business forwarding, the only type that shows it.
        if (answerGroupLayout.getVisibility() == View.VISIBLE) {
            save(ForwardingNumbers.getAnswerGroupNumber(), answerGroupNumber, 529);
        }

        if (swForwardingActivated.getVisibility() == View.VISIBLE && swForwardingActivated.isChecked() != isActivated()) {
            // Private forwarding uses one code and working hours the other; the business type
            // never gets here because its switch is hidden.
            int operation = forwardingSettingType == ForwardingNumbers.PRIVATE_FORWARDING_SETTINGS ? 594 : 593;
            // The state is sent as the text "true" or "false", the form isActivated parses.
            new ForwardingNumbers(Boolean.toString(swForwardingActivated.isChecked()), forwardingSettingType, getActivity()).execute(operation);
        }
    }

    @Override
    public void onClick(View v) {
        // Save is the only view given this listener.
        if (v.getId() == R.id.btnSave) {
            saveSettings();
        }
    }

    /**
     * Refuses while a typed or chosen value differs from the one last read or saved.
     */
    public boolean allowedBackPress() {
        // With no view there is nothing to compare, so leaving is allowed.
        if (getView() != null && hasUnsavedChanges()) {
            Snackbar.make(getView(), getString(R.string.unsaved_changes), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Each read or saved value arrives with its own code and only that field is refreshed, so
     * values typed in the other fields stay.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Results can arrive while there is no view; then nothing is drawn.
        if (getActivity() == null || getView() == null)
            return;

        // Each case overwrites only its own field, which throws away anything typed there; other
        // codes are ignored.
        switch (messageEvent.getEvent()) {
            case 234:
                showProfile();
                break;
            case 508:
                forwardingNumber.setText(ForwardingNumbers.getForwardingNumber(forwardingSettingType));
                break;
            case 507:
                colleagueNumber.setText(ForwardingNumbers.getColleagueNumber(forwardingSettingType));
                break;
            case 506:
                switchboardNumber.setText(ForwardingNumbers.getSwitchboardNumber(forwardingSettingType));
                break;
            case 545:
                noReplyTime.setText(ForwardingNumbers.getNoReplyTimeFN(forwardingSettingType));
                break;
            case 505:
                answerGroupNumber.setText(ForwardingNumbers.getAnswerGroupNumber());
                break;
            case 589:
            case 590:
                // Both codes redraw the switch from the cached flag.
                swForwardingActivated.setChecked(isActivated());
                break;
            // the hosts do not show these two write failures
            case 587:
            case 588:
                swForwardingActivated.setChecked(isActivated());
                Snackbar.make(getView(), getString(R.string.error_message), Snackbar.LENGTH_LONG).show();
                break;
        }
    }
}
