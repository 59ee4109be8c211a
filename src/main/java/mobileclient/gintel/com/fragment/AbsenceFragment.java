/*
 * Shows the user's current absence and lets the user pick a reason and an end time to start an
 * absence now, or end the current one. Data comes from the static caches in AbsenceReasons and
 * AbsenceEntries. onResume starts background requests when their stamps are stale. loadAbsence
 * then rebuilds the view from the caches at once, and again whenever onEvent reports a finished
 * request. onTimeSet stores the picked end in endTime, which setAbsence later sends, so it stays
 * null until a time is picked. The fragment listens on the EventBus from onCreate or onResume
 * until onPause.
 */
package mobileclient.gintel.com.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.absence.AbsenceEntry;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.request.AbsenceEntries;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.util.DateUtil;
import mobileclient.gintel.com.util.ImageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Absence tab: shows the current absence, sets a new one now with a reason and an end time, and
 * ends the current one.
 */
public class AbsenceFragment extends Fragment implements View.OnClickListener,
        TimePickerFragment.OnTimeSetListener {

    public static String TAG = AbsenceFragment.class.getSimpleName();

    /**
     * View references bound in onCreateView. Methods that touch them can only run once the view
     * exists.
     */
    ImageView absence;
    TextView absenceInfo;
    Spinner absenceReasons;
    TextView absenceEndTime;
    Button btnSetAbsence;
    Button btnEndAbsence;
    /**
     * Bound to the view with id absenceProfile, which is also the id onClick matches for this
     * button.
     */
    Button btnAbsenceSettings;

    /**
     * Reasons offered in the spinner, in the same order. Reason 0 means no absence and is left out.
     */
    List<AbsenceReason> reasons = new ArrayList<>();
    /**
     * End of the new absence; null means indefinitely.
     */
    Date endTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here as well as in onResume lets events arrive before the first resume. The
        // isRegistered check is needed because EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_absence, container, false);

        absence = (ImageView) v.findViewById(R.id.absence);
        absenceInfo = (TextView) v.findViewById(R.id.absenceInfo);
        absenceReasons = (Spinner) v.findViewById(R.id.absenceReasons);
        absenceEndTime = (TextView) v.findViewById(R.id.absenceEndTime);
        btnSetAbsence = (Button) v.findViewById(R.id.btnSetAbsence);
        btnEndAbsence = (Button) v.findViewById(R.id.btnEndAbsence);
        btnAbsenceSettings = (Button) v.findViewById(R.id.absenceProfile);

        absenceEndTime.setOnClickListener(this);
        btnSetAbsence.setOnClickListener(this);
        btnEndAbsence.setOnClickListener(this);
        btnAbsenceSettings.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers again after onPause unregistered. On the first resume onCreate has already
        // registered, so the check skips it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The stamps are static and taken when the request starts, as in ContactsListFragment.
        Date now = new Date();
        // The stamp is set right after execute, so a second resume within the window starts no new
        // request, even if the first has not finished yet.
        if (now.getTime() - AbsenceReasons.LAST_UPDATED > AbsenceReasons.REFRESH_REQUIRED_TIME) {
            new AbsenceReasons(null, getActivity()).execute(215);
            AbsenceReasons.LAST_UPDATED = now.getTime();
        }
        if (now.getTime() - AbsenceEntries.LAST_SHORT_UPDATE > AbsenceEntries.SHORT_REFRESH_REQUIRED_TIME) {
            new AbsenceEntries(getActivity()).execute(207);
            AbsenceEntries.LAST_SHORT_UPDATE = now.getTime();
        }

        // Fills the view from the cache at once, which may be stale. onEvent reloads it when the
        // requests complete.
        loadAbsence();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    private void loadAbsence() {
        AbsenceEntry entry = AbsenceEntries.getCurrentAbsenceEntry();
        setAbsenceInfo(entry);
        btnEndAbsence.setVisibility(entry != null ? View.VISIBLE : View.GONE);

        // The old spinner position is read before the adapter is replaced, because the new adapter
        // starts at its first item. It is restored only if it is still in range. Position 0 needs
        // no restore.
        int selected = absenceReasons.getSelectedItemPosition();
        reasons.clear();
        List<String> values = new ArrayList<>();
        for (AbsenceReason absenceReason : AbsenceReasons.getAbsenceReasons()) {
            // Skipping id 0 keeps reasons and the spinner items at the same indices, which
            // setAbsence relies on when it maps a position to a reason.
            if (absenceReason.getId() != 0) {
                reasons.add(absenceReason);
                values.add(absenceReason.getValue());
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        absenceReasons.setAdapter(adapter);
        if (selected > 0 && selected < values.size()) {
            absenceReasons.setSelection(selected);
        }
        // With no reasons nothing can be selected, so setting an absence is disabled.
        btnSetAbsence.setEnabled(!reasons.isEmpty());
    }

    /**
     * Renders the entry as ContactDialogFragment renders a contact's absence: reason text with the
     * end time, the reason colour and icon. Without an entry reason 0 is shown, if there is one.
     */
    private void setAbsenceInfo(AbsenceEntry entry) {
        // End times on today's date show only the time (TIME_FORMAT); other end times show the
        // full date and time.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
        SimpleDateFormat dayDateFormat = new SimpleDateFormat(getString(R.string.TIME_FORMAT), Locale.ENGLISH);
        String proxyDateFormat = null;
        int reason = 0;

        // Defaults: icon hidden and the no-absence text. These stay when there is no entry and no
        // reason 0 in the cache.
        absence.setVisibility(View.GONE);
        absenceInfo.setText(getString(R.string.absence_none));

        if (entry != null) {
            reason = entry.getReasonId();
            Date date = entry.getEndTime();

            if (date != null) {
                if (DateUtil.isSameDay(date, Calendar.getInstance().getTime()))
                    proxyDateFormat = dayDateFormat.format(date);
                else
                    proxyDateFormat = dateFormat.format(date);
            }
            else proxyDateFormat = getString(R.string.indefinitely);
            // Interim text with only the end in parentheses. It is replaced below when the reason
            // is found in the cache.
            absenceInfo.setText("(" + proxyDateFormat + ")");
        }

        // With no entry, reason stays 0, so the no-absence reason is looked up instead.
        AbsenceReason absenceReason = AbsenceReasons.getAbsenceReason(reason);
        if (absenceReason != null) {
            String info = absenceReason.getValue();
            // For example, reason text "Meeting" with an end at 14:30 today gives
            // "Meeting(14:30)", with no space before the parenthesis.
            if (proxyDateFormat != null)
                info += "(" + proxyDateFormat + ")";
            absenceInfo.setText(info);

            GradientDrawable drawable = (GradientDrawable) absence.getBackground();
            // Colour 0 is fully transparent. It is used when the colour is missing or
            // Color.parseColor rejects it.
            int color = 0;
            if (absenceReason.getColor() != null && !"".equals(absenceReason.getColor())) {
                try {
                    color = Color.parseColor(absenceReason.getColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without image data the icon keeps whatever bitmap it already had.
            if (absenceReason.getImageData() != null) {
                absence.setImageBitmap(ImageUtil.convertBase64StringToBitmap(absenceReason.getImageData()));
            }

            if (drawable != null)
                drawable.setColor(color);

            absence.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the absence now, with the chosen reason, until endTime (or indefinitely).
     */
    private void setAbsence() {
        // Returns on no selection (-1) or on a position beyond the current reasons list.
        int position = absenceReasons.getSelectedItemPosition();
        if (position < 0 || position >= reasons.size()) {
            return;
        }

        // Organization and login are read from the default shared preferences and are null when
        // not stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AbsenceEntry entry = new AbsenceEntry();
        entry.setOrganization(preferences.getString("organization", null));
        entry.setLogin(preferences.getString("login", null));
        // The position maps straight into reasons because loadAbsence built the spinner items in
        // the same order.
        entry.setReasonId(reasons.get(position).getId());
        entry.setStartTime(new Date());
        // endTime is left as the last onTimeSet produced. A null value sends an absence with no
        // end.
        entry.setEndTime(endTime);

        // The view is not changed here; it refreshes only when a completion event reaches onEvent.
        new AbsenceEntries(entry, getActivity()).execute(209);
    }

    /**
     * Opens TimePickerFragment seeded with an "HH:mm" string, with this fragment as its listener.
     * Any exception is reported to Crashlytics, and then no dialog appears.
     */
    public void showTimePickerDialog(String time) {
        try {
            TimePickerFragment newFragment = TimePickerFragment.newInstance(time);
            newFragment.setOnTimeSetListener(this);
            newFragment.show(getChildFragmentManager(), "timePicker");
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.absenceEndTime) {
            // The picker starts at the current end time, or at now when none is set, for example
            // "09:05".
            Date time = endTime != null ? endTime : new Date();
            showTimePickerDialog(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(time));
        } else if (viewId == R.id.btnSetAbsence) {
            setAbsence();
        } else if (viewId == R.id.btnEndAbsence) {
            // Ends the current absence. No entry object is passed, unlike setAbsence.
            new AbsenceEntries(getActivity()).execute(210);
        } else if (viewId == R.id.absenceProfile) {
            AbsenceEntry entry = AbsenceEntries.getCurrentAbsenceEntry();
            Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
            intent.putExtra("app_setting", R.id.absenceProfile);
            // Passes the current reason id, or 0 when there is no absence or the id is null.
            intent.putExtra("absence_reason", entry != null && entry.getReasonId() != null ? entry.getReasonId() : 0);
            startActivity(intent);
        }
    }

    /**
     * The end is today at the chosen time, or tomorrow when that time has already passed.
     */
    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Worked example: at 15:00, picking 14:30 gives today 14:30, which is not after now, so it
        // rolls to tomorrow 14:30. At 15:00:20, picking 15:00 also rolls over, because seconds are
        // zeroed.
        if (!calendar.getTime().after(now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        endTime = calendar.getTime();

        // An end that rolled to tomorrow is shown with its date, so it is not mistaken for today.
        String format = DateUtil.isSameDay(endTime, now) ? getString(R.string.TIME_FORMAT) : getString(R.string.DATE_TIME_FORMAT);
        absenceEndTime.setText(new SimpleDateFormat(format, Locale.ENGLISH).format(endTime));
    }

    /**
     * 201 (reasons), 203 (current absence), 204 (set or ended) and 0/1 reload the view. Failure
     * 205 is shown by the host.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {
            case 201:
            case 203:
            case 204:
            case 0:
            case 1:
                // getActivity() is null once the fragment is detached, and loadAbsence needs the
                // activity for the adapter and strings.
                if (getActivity() != null)
                    loadAbsence();
                break;
        }
    }
}
