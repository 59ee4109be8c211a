/*
 * Shows and edits the number presented to called parties, the two display number profiles and the
 * company number, drawing every value from the static caches in DisplayNumbers and Configurations.
 * onCreateView draws the cached values at once, onActivityCreated starts the reads, and onEvent
 * redraws one group from the caches when a request reports back with its event code. Taps send
 * writes straight away. A number is picked in a ListDialogFragment whose callback,
 * onNumberSelected, uses pickerSelected to know which view asked. The fragment is subscribed to
 * EventBus from onCreate until onPause, and again from onResume.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.configuration.DisplayNumber;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.request.Configurations;
import mobileclient.gintel.com.request.DisplayNumbers;
import mobileclient.gintel.com.request.ServiceNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The number shown to the called party (during and after working hours), the display number
 * profiles and the company number. Every change is sent at once; numbers are chosen from the
 * service numbers.
 */
public class DisplayNumberFragment extends Fragment implements View.OnClickListener,
        ListDialogFragment.OnNumberSelectedListener {

    /**
     * Tag for the debug log in onEvent.
     */
    public static String TAG = DisplayNumberFragment.class.getSimpleName();

    SwitchCompat swDisplayNumber;
    TextView displayNumber;
    SwitchCompat swDisplayNumberAfterWorkHours;
    TextView displayNumberAfterWorkHours;
    /**
     * addProfiles fills both groups with one button per label, so child i of either group stands
     * for profileValues[i].
     */
    RadioGroup displayNumberProfile;
    RadioGroup workHourDisplayNumberProfile;
    TextView companyNumber;
    SwitchCompat swShowCompanyNumber;
    SwitchCompat swFollowAgentState;

    /**
     * Profile values in the order of the radio buttons.
     */
    String[] profileValues;

    /**
     * The number view that opened the number list, so onNumberSelected knows what to set.
     */
    int pickerSelected;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public DisplayNumberFragment() {
    }

    public static DisplayNumberFragment newInstance() {
        return new DisplayNumberFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus rejects registering the same subscriber twice, so both this method and onResume
        // check first.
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
        // Events posted while the fragment is paused are not delivered here; onResume subscribes
        // again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_number, container, false);
        initializeView(v);
        return v;
    }

    private void initializeView(View v) {
        // Loaded first because addProfiles and checkProfile index this array.
        profileValues = getResources().getStringArray(R.array.display_number_profile_values);

        swDisplayNumber = (SwitchCompat) v.findViewById(R.id.swDisplayNumber);
        displayNumber = (TextView) v.findViewById(R.id.displayNumber);
        swDisplayNumberAfterWorkHours = (SwitchCompat) v.findViewById(R.id.swDisplayNumberAfterWorkHours);
        displayNumberAfterWorkHours = (TextView) v.findViewById(R.id.displayNumberAfterWorkHours);
        displayNumberProfile = (RadioGroup) v.findViewById(R.id.displayNumberProfile);
        workHourDisplayNumberProfile = (RadioGroup) v.findViewById(R.id.workHourDisplayNumberProfile);
        companyNumber = (TextView) v.findViewById(R.id.companyNumber);
        swShowCompanyNumber = (SwitchCompat) v.findViewById(R.id.swShowCompanyNumber);
        swFollowAgentState = (SwitchCompat) v.findViewById(R.id.swFollowAgentState);

        // The buttons must exist before showProfiles tries to check one.
        addProfiles(displayNumberProfile, false);
        addProfiles(workHourDisplayNumberProfile, true);

        showDisplayNumbers();
        showProfiles();
        showCompanyNumber();

        // Click listeners only, so setting the values from code sends nothing
        swDisplayNumber.setOnClickListener(this);
        displayNumber.setOnClickListener(this);
        swDisplayNumberAfterWorkHours.setOnClickListener(this);
        displayNumberAfterWorkHours.setOnClickListener(this);
        companyNumber.setOnClickListener(this);
        swShowCompanyNumber.setOnClickListener(this);
        swFollowAgentState.setOnClickListener(this);
    }

    private void addProfiles(RadioGroup group, final boolean workHours) {
        String[] labels = getResources().getStringArray(R.array.display_number_profiles);
        // Indexes profileValues with the label index, so the values array needs at least as many
        // entries as there are labels.
        for (int i = 0; i < labels.length; i++) {
            final String value = profileValues[i];
            RadioButton button = new RadioButton(getActivity());
            button.setText(labels[i]);
            // A click listener rather than a checked-change one, so checkProfile setting a button
            // from code sends nothing.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (workHours) {
                        // 599 also writes the other profile, so it gets the current one
                        new DisplayNumbers(new String[]{DisplayNumbers.getDisplayNumberProfile(), value}, getActivity()).execute(599);
                    } else {
                        // The profile used outside the work-hour group is sent on its own, as a
                        // one-element array.
                        new DisplayNumbers(new String[]{value}, getActivity()).execute(549);
                    }
                }
            });
            group.addView(button);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started after the view exists; the requests finish in any order, and each result is
        // drawn from onEvent.
        new DisplayNumbers(getActivity()).execute(518);
        new DisplayNumbers(getActivity()).execute(520);
        // also reads the work hour profile
        new DisplayNumbers(getActivity()).execute(548);
        new Configurations(null, false, getActivity()).execute(514);

        // the number list offers the service numbers
        if (ServiceNumbers.isServiceNumberListEmpty()) {
            // Requested only while the cached list is empty, so a later visit reuses the list.
            new ServiceNumbers(getActivity()).execute(410);
        }
    }

    private void showDisplayNumbers() {
        DisplayNumber number = DisplayNumbers.getDisplayNumber();
        // A null cache entry, as before the first read, shows an unchecked switch and, since
        // TextView treats null text as empty, an empty number.
        swDisplayNumber.setChecked(number != null && number.isEnabled());
        displayNumber.setText(number == null ? null : number.getDisplayNumber());

        number = DisplayNumbers.getDisplayNumberAfterWorkHours();
        swDisplayNumberAfterWorkHours.setChecked(number != null && number.isEnabled());
        displayNumberAfterWorkHours.setText(number == null ? null : number.getDisplayNumber());
    }

    private void showProfiles() {
        checkProfile(displayNumberProfile, DisplayNumbers.getDisplayNumberProfile());
        checkProfile(workHourDisplayNumberProfile, DisplayNumbers.getWorkHourDisplayNumberProfile());
    }

    private void checkProfile(RadioGroup group, String profile) {
        // Cleared first so that a profile matching no value, or a null one, leaves no button
        // checked; equals is called on the array entry, so a null profile simply matches nothing.
        group.clearCheck();
        for (int i = 0; i < profileValues.length; i++) {
            if (profileValues[i].equals(profile)) {
                ((RadioButton) group.getChildAt(i)).setChecked(true);
            }
        }
    }

    private void showCompanyNumber() {
        // All three are redrawn from the cache together, whichever of them changed.
        companyNumber.setText(Configurations.getCompanyNumber());
        swShowCompanyNumber.setChecked(Configurations.isShowCompanyNumber());
        swFollowAgentState.setChecked(Configurations.isFollowAgentState());
    }

    /**
     * Switching on without a number first asks for the number; the switch is saved with it.
     */
    private void saveDisplayNumber(int operation, SwitchCompat switchView, TextView numberView) {
        // The number is read from the view, so onNumberSelected writes the chosen number into the
        // view before calling this.
        String number = numberView.getText().toString();
        // Example: switching on with an empty number opens the picker and sends nothing; the
        // switch stays checked on screen, and allowedBackPress refuses to leave until a number is
        // chosen.
        if (switchView.isChecked() && number.isEmpty()) {
            showNumberDialog(numberView.getId());
            return;
        }
        // Switching off sends the number still on screen together with false.
        new DisplayNumbers(new DisplayNumber(number, switchView.isChecked()), getActivity()).execute(operation);
    }

    private void showNumberDialog(int viewId) {
        try {
            // Set before the dialog opens so its callback can tell which view asked; it stays set
            // even if showing the dialog fails.
            pickerSelected = viewId;
            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(
                    getString(R.string.select_number),
                    Configurations.EntryType.ServiceNumber,
                    "",
                    getResources().getStringArray(R.array.allowed_display_number_patterns),
                    true);
            listDialogFragment.setOnNumberSelectedListener(this);
            listDialogFragment.show(getFragmentManager(), "serviceNumberListDialog");
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged instead of crashing the
            // screen.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The three number views open the picker; the switches send their new state, which the
        // click has already toggled before this listener runs.
        if (id == R.id.displayNumber || id == R.id.displayNumberAfterWorkHours || id == R.id.companyNumber) {
            showNumberDialog(id);
        } else if (id == R.id.swDisplayNumber) {
            saveDisplayNumber(519, swDisplayNumber, displayNumber);
        } else if (id == R.id.swDisplayNumberAfterWorkHours) {
            saveDisplayNumber(521, swDisplayNumberAfterWorkHours, displayNumberAfterWorkHours);
        } else if (id == R.id.swShowCompanyNumber) {
            new Configurations(null, swShowCompanyNumber.isChecked(), getActivity()).execute(517);
        } else if (id == R.id.swFollowAgentState) {
            new Configurations(null, swFollowAgentState.isChecked(), getActivity()).execute(516);
        }
    }

    /**
     * Only service numbers are offered.
     */
    @Override
    public void onNumberSelected(EndUser endUser) {

    }

    @Override
    public void onNumberSelected(ServiceNumber serviceNumber) {
        // The company number is sent straight away, and its view changes only when an event
        // redraws it from the cache; the display numbers go through saveDisplayNumber so the
        // switch state is sent along with them.
        if (pickerSelected == R.id.companyNumber) {
            new Configurations(serviceNumber.getNumber(), false, getActivity()).execute(515);
        } else if (pickerSelected == R.id.displayNumber) {
            displayNumber.setText(serviceNumber.getNumber());
            saveDisplayNumber(519, swDisplayNumber, displayNumber);
        } else if (pickerSelected == R.id.displayNumberAfterWorkHours) {
            displayNumberAfterWorkHours.setText(serviceNumber.getNumber());
            saveDisplayNumber(521, swDisplayNumberAfterWorkHours, displayNumberAfterWorkHours);
        }
    }

    /**
     * Refuses while a number is switched on but none is chosen.
     */
    public boolean allowedBackPress() {
        // getView is checked first so no view is touched once it is gone; either switched-on
        // number with empty text is enough to refuse.
        if (getView() != null && ((swDisplayNumber.isChecked() && displayNumber.getText().length() == 0)
                || (swDisplayNumberAfterWorkHours.isChecked() && displayNumberAfterWorkHours.getText().length() == 0))) {
            Snackbar.make(getView(), getString(R.string.choose_number_first), Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Success and failure codes both show the cached values again, so a refused change is undone
     * on screen.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Results can arrive while the fragment is detached or has no view; then nothing is drawn.
        if (getActivity() == null || getView() == null)
            return;

        // Codes not listed are ignored; each listed pair redraws one group from its cache.
        switch (messageEvent.getEvent()) {
            case 501:
            case 572:
                showDisplayNumbers();
                break;
            case 550:
            case 573:
                showProfiles();
                break;
            case 509:
            case 570:
                showCompanyNumber();
                break;
        }
    }
}
