/*
 * Collects a schedule, a participant list and a message, then hands them to a Conferences request.
 * One Calendar holds the schedule: the date and time pickers change it and showScheduled renders
 * it. Participants build up in a list that mirrors the rows added to participantsLayout. Pressing
 * the reserve button disables it until a MessageEvent with one of the codes in onEvent arrives
 * through EventBus. The fragment joins EventBus in onCreate and onResume and leaves it in onPause;
 * the conference id must come through newInstance arguments before onCreate can look up a reserved
 * conference.
 */
package mobileclient.gintel.com.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.conference.Conference;
import mobileclient.gintel.com.model.conference.Participant;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.request.Conferences;
import mobileclient.gintel.com.request.Configurations;
import mobileclient.gintel.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reserves a conference and invites its participants by SMS and/or e-mail. With the id of a
 * reserved conference it only sends the invitations again.
 */
public class ReserveConferenceFragment extends Fragment implements View.OnClickListener,
        TimePickerFragment.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
        ListDialogFragment.OnNumberSelectedListener {

    public static String TAG = ReserveConferenceFragment.class.getSimpleName();

    /**
     * Key under which newInstance stores the id and onCreate reads it back; both sides must use
     * the same key.
     */
    private static final String ARG_CONFERENCE_ID = "conference_id";

    /**
     * Read from the arguments and possibly null; when set, onCreate looks up the reserved
     * conference, and a new reservation copies it into the Conference as its id.
     */
    String conferenceId;
    /**
     * The reserved conference, null for a new one.
     */
    Conference conference;
    /**
     * Starts at the moment the fragment is created; only the pickers and an existing conference's
     * stored time change it afterwards.
     */
    Calendar scheduled = Calendar.getInstance();
    /**
     * Participants added on this screen, in order; each entry has a matching TextView in
     * participantsLayout, so both must be changed together.
     */
    List<Participant> participants = new ArrayList<>();

    TextView conferenceDate;
    TextView conferenceTime;
    LinearLayout participantsLayout;
    EditText participantNumber;
    EditText participantEmail;
    EditText conferenceMessage;
    SwitchCompat chkSendSMS;
    SwitchCompat chkSendEmail;
    Button btnReserveConference;

    /**
     * The id travels in the fragment arguments, which the framework keeps when it re-creates the
     * fragment; a null id means a new reservation.
     */
    public static ReserveConferenceFragment newInstance(String conferenceId) {
        ReserveConferenceFragment fragment = new ReserveConferenceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONFERENCE_ID, conferenceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration is guarded by isRegistered here and in onResume, because onPause
        // unregisters and the fragment must receive events again once it is back in the
        // foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            conferenceId = getArguments().getString(ARG_CONFERENCE_ID);
        }
        // Whatever getReservedConference returns decides the mode: a null result makes the screen
        // behave as a new reservation.
        if (conferenceId != null) {
            conference = Conferences.getReservedConference(conferenceId);
        }
        // Zeroing seconds and milliseconds makes the reservation time a whole minute, for example
        // 14:37:52.318 becomes 14:37:00.000; the pickers never touch these fields again.
        scheduled.set(Calendar.SECOND, 0);
        scheduled.set(Calendar.MILLISECOND, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reserve_conference, container, false);

        conferenceDate = (TextView) v.findViewById(R.id.conferenceDate);
        conferenceTime = (TextView) v.findViewById(R.id.conferenceTime);
        participantsLayout = (LinearLayout) v.findViewById(R.id.participantsLayout);
        participantNumber = (EditText) v.findViewById(R.id.participantNumber);
        participantEmail = (EditText) v.findViewById(R.id.participantEmail);
        conferenceMessage = (EditText) v.findViewById(R.id.conferenceMessage);
        chkSendSMS = (SwitchCompat) v.findViewById(R.id.chkSendSMS);
        chkSendEmail = (SwitchCompat) v.findViewById(R.id.chkSendEmail);
        btnReserveConference = (Button) v.findViewById(R.id.btnReserveConference);

        // The add, pick and reserve buttons always route to onClick; the date and time views are
        // wired up only for a new reservation, below.
        v.findViewById(R.id.btnAddParticipant).setOnClickListener(this);
        v.findViewById(R.id.btnPickParticipant).setOnClickListener(this);
        btnReserveConference.setOnClickListener(this);

        if (conference != null) {
            // Reserved already: date and time are fixed, only the invitations go out again.
            scheduled.setTime(conference.getScheduled());
            // Shows the dial-in number formatted with the country code from resources, followed by
            // the PIN, built by plain string concatenation.
            TextView conferenceNumber = (TextView) v.findViewById(R.id.conferenceNumber);
            conferenceNumber.setText(getString(R.string.conference_number) + " "
                    + NumberUtil.formatNumberForDisplay(conference.getNumber(), getString(R.string.COUNTRY_CODE), true)
                    + " " + getString(R.string.pin) + " " + conference.getPinCode());
            conferenceNumber.setVisibility(View.VISIBLE);
            btnReserveConference.setText(R.string.send_invitations);
        } else {
            conferenceDate.setOnClickListener(this);
            conferenceTime.setOnClickListener(this);
        }
        // Runs in both cases: an existing conference shows its stored schedule, a new one the
        // current time rounded down to the minute.
        showScheduled();

        return v;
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
        // Events posted while the fragment is paused are not delivered to it.
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    private void showScheduled() {
        // The date pattern is fixed and the time pattern comes from resources; passing a fixed
        // locale keeps the output independent of the device locale.
        conferenceDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(scheduled.getTime()));
        conferenceTime.setText(new SimpleDateFormat(getString(R.string.TIME_FORMAT), Locale.ENGLISH).format(scheduled.getTime()));
    }

    /**
     * Keeps the list and the visible rows in step. Either value may be null or empty, and the
     * label shows null as empty text, so a participant with only a number shows as that number
     * followed by two spaces.
     */
    private void addParticipant(String number, String email) {
        Participant participant = new Participant();
        participant.setNumber(number);
        participant.setEmail(email);
        participants.add(participant);

        TextView participantView = new TextView(getActivity());
        participantView.setText((number != null ? number : "") + "  " + (email != null ? email : ""));
        // setPadding takes pixels, so the row spacing is 8 pixels above and below regardless of
        // screen density.
        participantView.setPadding(0, 8, 0, 8);
        participantsLayout.addView(participantView);
    }

    /**
     * Both fields are trimmed, and a participant is added if at least one is non-empty, so
     * number-only and e-mail-only participants are allowed; the fields are cleared only after a
     * participant was added.
     */
    private void addTypedParticipant() {
        String number = participantNumber.getText().toString().trim();
        String email = participantEmail.getText().toString().trim();
        if (number.length() > 0 || email.length() > 0) {
            addParticipant(number, email);
            participantNumber.setText("");
            participantEmail.setText("");
        }
    }

    /**
     * A participant typed but not yet added is invited too.
     */
    private void reserveConference() {
        // Must run before the participant list is copied below, or the typed participant would be
        // left out of the request.
        addTypedParticipant();
        // An existing conference is sent as loaded, keeping its stored id and schedule; only a new
        // one is built from conferenceId and the picked time.
        Conference reservation = conference;
        if (reservation == null) {
            reservation = new Conference();
            reservation.setId(conferenceId);
            reservation.setScheduled(scheduled.getTime());
        }
        // Stays disabled until onEvent sees one of its listed codes, so repeated taps cannot start
        // a second request meanwhile.
        btnReserveConference.setEnabled(false);
        // The request gets a copy of the participant list, so later additions do not change what
        // it sends, plus the message text and the two channel switches; 701 is the code passed to
        // execute.
        new Conferences(reservation, new ArrayList<>(participants), conferenceMessage.getText().toString(),
                chkSendSMS.isChecked(), chkSendEmail.isChecked(), getActivity()).execute(701);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.conferenceDate) {
            // The dialog opens at the currently scheduled date, and the choice comes back through
            // onDateSet.
            new DatePickerDialog(getActivity(), this, scheduled.get(Calendar.YEAR),
                    scheduled.get(Calendar.MONTH), scheduled.get(Calendar.DAY_OF_MONTH)).show();
        } else if (viewId == R.id.conferenceTime) {
            try {
                // The picker is seeded with the displayed time text. Any exception while creating
                // or showing it is reported to Crashlytics and the screen keeps running.
                TimePickerFragment newFragment = TimePickerFragment.newInstance(conferenceTime.getText().toString());
                newFragment.setOnTimeSetListener(this);
                newFragment.show(getChildFragmentManager(), "timePicker");
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else if (viewId == R.id.btnAddParticipant) {
            addTypedParticipant();
        } else if (viewId == R.id.btnPickParticipant) {
            // Opens a contacts list with the select-number title and empty extra arguments; the
            // picked entry comes back through one of the onNumberSelected overloads.
            ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(
                    getString(R.string.select_number),
                    Configurations.EntryType.Contacts,
                    "",
                    new String[0],
                    true);
            listDialogFragment.setOnNumberSelectedListener(this);
            listDialogFragment.show(getChildFragmentManager(), "contactListDialog");
        } else if (viewId == R.id.btnReserveConference) {
            reserveConference();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePickerDialog delivers a zero-based month, as Calendar expects, so it passes straight
        // through; hour and minute are left as they were.
        scheduled.set(year, month, dayOfMonth);
        showScheduled();
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        // Only hour and minute change and seconds stay zero from onCreate, so picking 09:05 gives
        // 09:05:00.000 on the chosen date.
        scheduled.set(Calendar.HOUR_OF_DAY, hourOfDay);
        scheduled.set(Calendar.MINUTE, minute);
        showScheduled();
    }

    @Override
    public void onNumberSelected(EndUser endUser) {
        // A directory user contributes both its full number and its e-mail.
        addParticipant(endUser.getFullNumber(), endUser.getEmail());
    }

    @Override
    public void onNumberSelected(ServiceNumber serviceNumber) {
        // A service number has no e-mail, so only the number is stored and the label shows it
        // alone.
        addParticipant(serviceNumber.getNumber(), null);
    }

    /**
     * The host shows what was sent (702-708) or the error. After an error the button works again.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Only these codes re-enable the button; any other code leaves it as it is. The activity
        // check skips the update once the fragment is detached.
        switch (messageEvent.getEvent()) {
            case 710:
            case 104:
            case 103:
            case 0:
            case 1:
                if (getActivity() != null)
                    btnReserveConference.setEnabled(true);
                break;
        }
    }
}
