/*
 * Edits the working hours of one weekday. Each entry in the static list from
 * WorkingHours.getWorkingHours() holds "day,hours,minutes,duration" and a duration of 0 marks a
 * day off. After request 554 is started the current list is shown, and EventBus events 556, 0, 1
 * and 586 show it again. Tapping the start or end time opens a TimePickerFragment whose result
 * recomputes the duration; that and the day-off checkbox both change the shared list in place and
 * send the whole list with request 555.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.namevalue.ListEntry;
import mobileclient.gintel.com.request.WorkingHours;
import mobileclient.gintel.com.util.DateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WorkingDayHoursFragment extends Fragment implements View.OnClickListener,
        TimePickerFragment.OnTimeSetListener{

    public static String TAG = WorkingDayHoursFragment.class.getSimpleName();

    /**
     * Argument key holding the weekday, 1 for Monday through 7 for Sunday as the title mapping
     * shows.
     */
    private static final String ARG_WORKING_DAY = "workingDay";
    /**
     * Used as the name of every entry this fragment appends to the list.
     */
    private final String ARG_WORKING_HOURS = "WorkingHours";

    TextView dayStart;
    TextView dayEnd;
    CheckBox chkDayOff;

    /**
     * View id of the time field that opened the picker, read in onTimeSet to tell which end
     * changed.
     */
    int pickerSelected;
    /**
     * Stays 0 when no arguments are set; no title is then written.
     */
    int daySelected;

    /**
     * The framework re-creates fragments through this constructor, which is why the day travels in
     * the arguments instead of a constructor parameter.
     */
    public WorkingDayHoursFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param workingDay day selected
     * @return A new instance of fragment WorkingDayHoursFragment.
     */
    public static WorkingDayHoursFragment newInstance(int workingDay) {
        WorkingDayHoursFragment fragment = new WorkingDayHoursFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the day survives re-creation of the fragment.
        args.putInt(ARG_WORKING_DAY, workingDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same register-on-create and on-resume, unregister-on-pause pattern as the settings list,
        // so events arrive only between resume and pause after the first registration.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            // Extract parameters from fragment arguments
            daySelected = getArguments().getInt(ARG_WORKING_DAY);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {

        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_working_day_hours, container, false);
        // initializeView assigns dayStart, dayEnd and chkDayOff, which loadWorkingHours in
        // onActivityCreated needs.
        initializeView(v);
        return v;
    }

    private void initializeView(View v) {

        TextView configTitle = (TextView) v.findViewById(R.id.configTitle);

        if(daySelected == 1)
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.monday));
        else if (daySelected == 2)
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.tuesday));
        else if (daySelected == 3)
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.wednesday));
        else if (daySelected == 4)
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.thursday));
        else if (daySelected == 5)
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.friday));
        else if (daySelected == 6)
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.saturday));
        else if (daySelected == 7)
            configTitle.setText(getString(R.string.working_hours) + " - " + getString(R.string.sunday));

        dayStart = (TextView) v.findViewById(R.id.dayStart);
        dayEnd = (TextView) v.findViewById(R.id.dayEnd);
        chkDayOff = (CheckBox) v.findViewById(R.id.chkDayOff);
        // Also fires when loadDayWorkHours calls setChecked and the state actually changes, not
        // only on taps.
        chkDayOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged(" + isChecked + ")");

                try {
                    if (isChecked) {

                        // Checking sets every entry for this day to hour 0, minute 0 and duration
                        // 0, or appends one at index size() if the day is missing, then saves the
                        // list.
                        List<ListEntry> workingHours = WorkingHours.getWorkingHours();

                        boolean found = false;
                        for (ListEntry entry : workingHours) {
                            String[] hourMinutesDuration = entry.getValue().split(",");

                            // The day is matched on the parsed first field of the value.
                            if (daySelected == Integer.parseInt(hourMinutesDuration[0])) {
                                entry.setValue(daySelected + "," + 0 + "," + 0 + "," + 0);
                                found = true;
                            }

                        }

                        if (!found) {

                            workingHours.add(
                                    new ListEntry(true, workingHours.size(), ARG_WORKING_HOURS,
                                            daySelected + "," + 0 + "," + 0 + "," + 0));

                        }

                        new WorkingHours(workingHours, getActivity()).execute(555);

                        dayStart.setEnabled(false);
                        dayEnd.setEnabled(false);

                    } else {
                        // Unchecking rebuilds the entry from what the two fields currently show,
                        // through the same path as picking a start time, so its checks and save
                        // apply.
                        String dayStartStr = dayStart.getText().toString();
                        String[] hourMinute = dayStartStr.split(":");
                        updateOpeningHours(Integer.toString(daySelected), Integer.parseInt(hourMinute[0]),
                                Integer.parseInt(hourMinute[1]), dayEnd, true);

                        dayStart.setEnabled(true);
                        dayEnd.setEnabled(true);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        });


        dayStart.setOnClickListener(this);
        dayEnd.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is shown right away from what is already held; the reload on the events in
        // onEvent shows the data that arrives later.
        new WorkingHours(null, getActivity()).execute(554);

        loadWorkingHours();

    }

    private void loadWorkingHours() {

        // Stops at the first entry for this day; with no entry the fields keep their layout text
        // and the checkbox stays as it is.
        List<ListEntry> workingHours = WorkingHours.getWorkingHours();

        for(ListEntry entry : workingHours) { // day,hours,minutes,duration(minutes)

            String[] hourMinutesDuration = entry.getValue().split(",");

            if (daySelected == Integer.parseInt(hourMinutesDuration[0])) {
                loadDayWorkHours(dayStart, dayEnd, hourMinutesDuration);
                return;
            }
        }

    }

    /**
     * The parameters and the fields name the same views at the only call, so this.dayStart and
     * dayStart are interchangeable here.
     */
    private void loadDayWorkHours(TextView dayStart, TextView dayEnd, String[] hourMinuteDuration) {

        // On a day off the time texts are left untouched; if the box was unchecked,
        // setChecked(true) fires the listener, which rewrites the entry as 0,0,0 and sends a save.
        if(Integer.parseInt(hourMinuteDuration[3]) == 0) { // day off
            this.dayStart.setEnabled(false);
            this.dayEnd.setEnabled(false);
            chkDayOff.setChecked(true);
        }
        else {
            this.dayStart.setEnabled(true);
            this.dayEnd.setEnabled(true);
            SimpleDateFormat dtFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            String hour = hourMinuteDuration[1];
            // Short parts are zero-padded, e.g. value "1,8,0,510" shows "08:00"; padded values
            // stored by the end-time path, such as "08", pass through unchanged.
            if(hour.length() < 2) hour = "0" + hour;
            String minutes = hourMinuteDuration[2];
            if(minutes.length() < 2) minutes = "0" + minutes;
            String startTime = hour + ":" + minutes;
            dayStart.setText(startTime);
            try {
                Date start = dtFormat.parse(startTime);
                // The duration is added to the start through DateUtil.dateAdd; an end that formats
                // as "00:00" is shown as "24:00" so a day ending at midnight is not shown as
                // starting and ending at the same time.
                Date end = DateUtil.dateAdd(start, Integer.parseInt(hourMinuteDuration[3]));
                String finalTime = dtFormat.format(end);
                if(finalTime.equals("00:00"))
                    finalTime = "24:00";

                dayEnd.setText(finalTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // After the texts, because the day-off listener saves what they show.
            chkDayOff.setChecked(false);
        }
    }

    public void showTimePickerDialog(String time) {

        try {
            // The picker is prefilled from the tapped field's "HH:mm" text and reports back
            // through onTimeSet; any failure while showing it goes to Crashlytics.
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

        if(viewId == R.id.dayStart || viewId == R.id.dayEnd) {

            // Remembered because onTimeSet receives only hour and minute, not which field was
            // tapped.
            pickerSelected = viewId;

            TextView txtTime = (TextView) v;
            showTimePickerDialog(txtTime.getText().toString());
        }
    }

    @Override
    public void onTimeSet(int hour, int minute) {

        if(pickerSelected == R.id.dayStart) {
            // A new start is paired with the end currently shown, and a new end with the start
            // shown.
            updateOpeningHours(Integer.toString(daySelected), hour, minute, dayEnd, true);
        } else if(pickerSelected == R.id.dayEnd) {
            // Midnight as end time means 24:00
            if(hour == 0 && minute == 0) {
                hour = 24;
                minute = 0;
            }
            // With the default lenient SimpleDateFormat, "24:00" parses as midnight of the next
            // day, so it lies after any start on the same day.
            updateOpeningHours(Integer.toString(daySelected), hour, minute, dayStart, false);
        }

    }

    /**
     * Builds "HH:mm" from the picked values, e.g. hour 7 and minute 5 give "07:05", parses it with
     * the other field's text, and stores the DateUtil.dateDiff result as the duration.
     */
    private void updateOpeningHours(String dayOfWeek, int hour, int minutes, TextView time, boolean isStartTime) {

        SimpleDateFormat dtFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String pickedTime;
        int duration = 0;

        if(hour < 10)
            pickedTime = "0" + Integer.toString(hour);
        else
            pickedTime = Integer.toString(hour);


        if(minutes < 10)
            pickedTime += ":0" + Integer.toString(minutes);
        else
            pickedTime += ":" + Integer.toString(minutes);

        try {

            Date dtStartTime;
            Date dtEndTime;

            if(isStartTime) {
                dtStartTime = dtFormat.parse(pickedTime);
                dtEndTime = dtFormat.parse(time.getText().toString());
            } else {
                dtStartTime = dtFormat.parse(time.getText().toString());
                dtEndTime = dtFormat.parse(pickedTime);
            }

            // A start after the end shows a message and leaves the list unchanged; equal times
            // pass and give duration 0, which loadDayWorkHours then shows as a day off.
            if(isValidTime(dtStartTime, dtEndTime)) {

                duration = DateUtil.dateDiff(dtEndTime, dtStartTime);

            } else {

                return;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        List<ListEntry> workingHours = WorkingHours.getWorkingHours();

        for(ListEntry entry : workingHours) {
            // The first entry whose value begins with the day string is changed in place and the
            // whole list is sent with request 555.
            if(entry.getValue().startsWith(dayOfWeek)) {

                if(isStartTime) {
                    entry.setValue(dayOfWeek + "," + Integer.toString(hour) + "," + Integer.toString(minutes) + "," + Integer.toString(duration));
                } else {
                    // For an end change the start is copied from the start field's text, so its
                    // hour is stored zero-padded, e.g. "08", unlike the start-change path.
                    String[] hourMinute = time.getText().toString().split(":");
                    entry.setValue(dayOfWeek + "," + hourMinute[0] + "," + hourMinute[1] + "," + Integer.toString(duration));
                }

                new WorkingHours(workingHours, getActivity()).execute(555);
                return;
            }
        }

        // Day does not exist -> create
        if(isStartTime) {
            workingHours.add(new ListEntry(true, workingHours.size(), ARG_WORKING_HOURS,
                    dayOfWeek + "," + Integer.toString(hour) + "," + Integer.toString(minutes) + "," + Integer.toString(duration)));
        } else {
            String[] hourMinute = time.getText().toString().split(":");
            workingHours.add(new ListEntry(true, workingHours.size(), ARG_WORKING_HOURS,
                    dayOfWeek + "," + hourMinute[0] + "," + hourMinute[1] + "," + Integer.toString(duration)));
        }

        new WorkingHours(workingHours, getActivity()).execute(555);

    }

    public boolean isValidTime(Date startTime, Date endTime) {

        // Only a start strictly after the end fails; a null date on either side counts as valid.
        if(startTime != null && endTime != null && startTime.after(endTime)) {

            // The message needs an attached view; without one the time is still rejected.
            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.error_start_time_after_end_time), Snackbar.LENGTH_LONG)
                        .show();
            }

            return false;
        }

        return true;
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {
            case 556:
            case 0:
            case 1:
            case 586:
                // loadWorkingHours touches the views, so it runs only while the fragment is
                // attached.
                if (getActivity() != null)
                    loadWorkingHours();
                break;
        }

    }

}
