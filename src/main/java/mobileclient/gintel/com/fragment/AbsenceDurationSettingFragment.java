/*
 * Shows the duration of one absence reason, looked up by id in AbsenceReasons, and edits it
 * through a TimePickerFragment. A tap opens the picker with the current hours and minutes.
 * onTimeSet turns the pick back into minutes, sets it on the reason, redraws and sends request
 * 219. Events 201 and 220 redraw the value, and 244 starts request 218. The EventBus subscription
 * is taken in onCreate and onResume and dropped in onPause.
 */
package mobileclient.gintel.com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.request.AbsenceReasons;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Edits how long an absence with the given reason lasts. The duration is picked as hours and
 * minutes; 00:00 means until the absence is ended.
 */
public class AbsenceDurationSettingFragment extends Fragment implements View.OnClickListener,
        TimePickerFragment.OnTimeSetListener {

    public static String TAG = AbsenceDurationSettingFragment.class.getSimpleName();

    private static final String ARG_ABSENCE_REASON = "absenceReason";

    /**
     * Reason id from the arguments; it stays 0 when none were given.
     */
    int mReasonId;

    TextView absenceDurationValue;

    public static AbsenceDurationSettingFragment newInstance(int reasonId) {
        AbsenceDurationSettingFragment fragment = new AbsenceDurationSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ABSENCE_REASON, reasonId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * "H:mm" for a duration in minutes, or "indefinitely" for 0.
     */
    static String formatDuration(Context context, int minutes) {
        if (minutes == 0) {
            return context.getString(R.string.indefinitely);
        }
        // For example, 90 gives "1:30" and 5 gives "0:05". Locale.ENGLISH keeps ASCII digits
        // whatever the device language.
        return String.format(Locale.ENGLISH, "%d:%02d", minutes / 60, minutes % 60);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_absence_duration, container, false);

        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
        // When the reason is not found, the title keeps the layout's text.
        if (absenceReason != null) {
            ((TextView) v.findViewById(R.id.configTitle)).setText(absenceReason.getValue());
        }

        absenceDurationValue = (TextView) v.findViewById(R.id.absenceDurationValue);
        absenceDurationValue.setOnClickListener(this);
        loadDuration();

        return v;
    }

    private void loadDuration() {
        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);
        // When the reason is not found, the value text is left as it was.
        if (absenceReason != null) {
            absenceDurationValue.setText(formatDuration(getActivity(), absenceReason.getDuration()));
        }
    }

    @Override
    public void onClick(View v) {

        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);

        // No picker opens when the reason id is not found.
        if (v.getId() == R.id.absenceDurationValue && absenceReason != null) {
            try {
                // The minutes are not zero-padded, so 65 minutes is passed as "1:5" and 0 as
                // "0:0".
                TimePickerFragment newFragment = TimePickerFragment.newInstance(
                        absenceReason.getDuration() / 60 + ":" + absenceReason.getDuration() % 60);
                // Without the listener the pick would never reach onTimeSet.
                newFragment.setOnTimeSetListener(this);
                newFragment.show(getChildFragmentManager(), "timePicker");
            } catch (Exception e) {
                // A failure is logged and no picker is shown.
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onTimeSet(int hour, int minute) {

        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(mReasonId);

        if (absenceReason != null) {
            // For example, 2 hours 15 gives 135 minutes, and 0:00 gives 0, which formatDuration
            // shows as indefinitely.
            absenceReason.setDuration(hour * 60 + minute);
            // The screen is redrawn before the server answers; loadDuration reads the reason
            // through AbsenceReasons again.
            loadDuration();
            new AbsenceReasons(absenceReason, getActivity()).execute(219);
        }
    }

    /**
     * A failed save (244) loads the reasons again, so the screen falls back to the stored duration.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Once detached, the events are not handled.
        if (getActivity() == null) {
            return;
        }

        switch (messageEvent.getEvent()) {
            case 244:
                new AbsenceReasons(null, getActivity()).execute(218);
                break;
            case 201:
            // Both codes redraw the value from AbsenceReasons.
            case 220:
                loadDuration();
                break;
        }
    }
}
