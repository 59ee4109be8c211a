/*
 * Builds two radio groups at runtime from the string arrays answering_service_modes and
 * pa_profiles. It checks the stored values from Modes and AbsenceReasons, and starts requests 216
 * and 222 once the activity exists. A checked position that differs from the stored one counts as
 * a change. Save sends the mode through Modes (217) and the profile through AbsenceReasons (223).
 * Events 512 and 224 re-check the buttons, and 511 starts another mode read. The EventBus
 * subscription is taken in onCreate and onResume and dropped in onPause.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.absence.Mode;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.request.Modes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Answering service during absence: its mode and the personal assistant profile. A button's
 * position in its group is the value sent. Changes are kept until Save; leaving is refused while
 * one is not saved.
 */
public class AbsenceAnsweringServiceFragment extends Fragment implements View.OnClickListener {

    public static String TAG = AbsenceAnsweringServiceFragment.class.getSimpleName();

    RadioGroup answeringServiceModeGroup;
    RadioGroup paProfileGroup;

    /**
     * No arguments are needed, since everything is read from the static caches.
     */
    public static AbsenceAnsweringServiceFragment newInstance() {
        return new AbsenceAnsweringServiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here puts the subscriber in place before onActivityCreated starts its
        // requests.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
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

        View v = inflater.inflate(R.layout.fragment_absence_answering_service, container, false);

        answeringServiceModeGroup = (RadioGroup) v.findViewById(R.id.answeringServiceModeGroup);
        paProfileGroup = (RadioGroup) v.findViewById(R.id.paProfileGroup);
        // The buttons go into freshly inflated groups, so a re-created view gets one set, in array
        // order from position 0.
        addButtons(answeringServiceModeGroup, getResources().getStringArray(R.array.answering_service_modes));
        addButtons(paProfileGroup, getResources().getStringArray(R.array.pa_profiles));

        v.findViewById(R.id.btnSave).setOnClickListener(this);

        checkButton(answeringServiceModeGroup, getStoredMode());
        checkButton(paProfileGroup, AbsenceReasons.getPAProfile());

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new Modes(null, getActivity()).execute(216);
        new AbsenceReasons(null, getActivity()).execute(222);
    }

    private void addButtons(RadioGroup group, String[] labels) {
        for (String label : labels) {
            // RadioGroup gives an added child without an id a generated one, which
            // getCheckedRadioButtonId relies on.
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(label);
            group.addView(radioButton);
        }
    }

    private void checkButton(RadioGroup group, int position) {
        // An out-of-range value checks nothing and leaves the current choice. For example, a
        // stored 5 with four buttons checks nothing.
        if (position >= 0 && position < group.getChildCount()) {
            ((RadioButton) group.getChildAt(position)).setChecked(true);
        }
    }

    private int getCheckedPosition(RadioGroup group) {
        // Returns -1 when no button is checked.
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }

    /**
     * True when a button is checked and it is not the stored value.
     */
    private boolean isChanged(RadioGroup group, int stored) {
        int position = getCheckedPosition(group);
        // For example, nothing checked (-1) is no change, and position 2 against a stored 0 is a
        // change.
        return position >= 0 && position != stored;
    }

    /**
     * The user's mode is the one the server lists; 0 (off) when it lists none.
     */
    private int getStoredMode() {
        List<Mode> modes = Modes.getModes();
        if (modes.isEmpty()) {
            return 0;
        }
        // Only the first listed mode is used.
        return modes.get(0).getMode();
    }

    private boolean hasUnsavedChanges() {
        return isChanged(answeringServiceModeGroup, getStoredMode())
                || isChanged(paProfileGroup, AbsenceReasons.getPAProfile());
    }

    private void save() {

        if (isChanged(answeringServiceModeGroup, getStoredMode())) {
            Mode newMode = new Mode();
            // The checked position is the mode value, so the third button sends 2.
            newMode.setMode(getCheckedPosition(answeringServiceModeGroup));
            new Modes(newMode, getActivity()).execute(217);
        }

        if (isChanged(paProfileGroup, AbsenceReasons.getPAProfile())) {
            // The profile position is passed as the second execute argument, after the request
            // code.
            new AbsenceReasons(null, getActivity()).execute(223, getCheckedPosition(paProfileGroup));
        }
    }

    /**
     * Refuses, with a message, while a change is not saved.
     */
    public boolean allowedBackPress() {
        if (hasUnsavedChanges()) {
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
        }
    }

    /**
     * A saved mode (511) is only stored by the server, so the modes are read again; 512 then shows
     * them.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        if (getActivity() == null) {
            return;
        }

        switch (messageEvent.getEvent()) {
            case 511:
                new Modes(null, getActivity()).execute(216);
                break;
            case 512:
                // Re-checks from the cache. A value out of range leaves the user's current choice
                // checked.
                checkButton(answeringServiceModeGroup, getStoredMode());
                break;
            case 224:
                checkButton(paProfileGroup, AbsenceReasons.getPAProfile());
                break;
        }
    }
}
