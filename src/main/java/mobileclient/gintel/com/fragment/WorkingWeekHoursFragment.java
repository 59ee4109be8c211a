/*
 * Shows a week of working hours, one row per day, each with start and end times or an off label.
 * When the activity is created, it starts a WorkingHours task with 554 and fills the rows from the
 * list that WorkingHours.getWorkingHours() returns. Each entry's value is a comma-separated string
 * of day, hours, minutes and duration, with days 1 to 7 running Monday to Sunday. The rows are
 * filled again when an EventBus MessageEvent arrives with code 0, 1, 556 or 586. Tapping any view
 * in a row passes that row's day number to the host activity through OnWorkingDaySelectedListener.
 */
package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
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

public class WorkingWeekHoursFragment extends Fragment implements View.OnClickListener {
    private final String ARG_WORKING_HOURS = "WorkingHours";
    /**
     * Holds the host activity, cast in onAttach; onClick calls it with day numbers 1 (Monday) to 7
     * (Sunday).
     */
    OnWorkingDaySelectedListener mListener;
    public static String TAG = "WorkingWeekHoursFragment";
    /**
     * The start and end views for each day are bound in initializeView and written by
     * loadDayWorkHours.
     */
    TextView mondayStart;
    TextView mondayEnd;
    TextView tuesdayStart;
    TextView tuesdayEnd;
    TextView wednesdayStart;
    TextView wednesdayEnd;
    TextView thursdayStart;
    TextView thursdayEnd;
    TextView fridayStart;
    TextView fridayEnd;
    TextView saturdayStart;
    TextView saturdayEnd;
    TextView sundayStart;
    TextView sundayEnd;
    /**
     * For each day, the Off label and the Times layout are shown one at a time: a zero duration
     * shows Off and hides Times, and any other duration does the reverse.
     */
    TextView sundayOff;
    LinearLayout sundayTimes;
    TextView saturdayOff;
    LinearLayout saturdayTimes;
    TextView fridayOff;
    LinearLayout fridayTimes;
    TextView thursdayOff;
    LinearLayout thursdayTimes;
    TextView wednesdayOff;
    LinearLayout wednesdayTimes;
    TextView tuesdayOff;
    LinearLayout tuesdayTimes;
    TextView mondayOff;
    LinearLayout mondayTimes;


    public WorkingWeekHoursFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment WorkingWeek.
     */
    public static WorkingWeekHoursFragment newInstance() {
        return new WorkingWeekHoursFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume registers as well, so both sites check isRegistered first, because EventBus
        // throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onPause has unregistered; without the guard, the first resume
        // after onCreate would register a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // Unregistering while paused means MessageEvents that arrive then do not reach onEvent, so
        // the rows are not redrawn until a later event.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnWorkingDaySelectedListener; any other host makes
            // the cast fail, and a ClassCastException with its own message is thrown instead.
            mListener = (OnWorkingDaySelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnCurrentAbsenceChangedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_working_hours, container, false);
        // Must run before loadWorkingHours, which writes to the view fields bound here.
        initializeView(view);
        return view;
    }

    /**
     * Binds four views per day: Off, Times, Start and End. Start, End and Off each get this
     * fragment as click listener, but the Times layout does not.
     */
    private void initializeView(View view) {
        sundayOff = (TextView) view.findViewById(R.id.sundayOff);
        sundayTimes = (LinearLayout) view.findViewById(R.id.sundayTimes);
        sundayStart = (TextView) view.findViewById(R.id.sundayStart);
        sundayEnd = (TextView) view.findViewById(R.id.sundayEnd);

        saturdayOff = (TextView) view.findViewById(R.id.saturdayOff);
        saturdayTimes = (LinearLayout) view.findViewById(R.id.saturdayTimes);
        saturdayStart = (TextView) view.findViewById(R.id.saturdayStart);
        saturdayEnd = (TextView) view.findViewById(R.id.saturdayEnd);

        fridayOff = (TextView) view.findViewById(R.id.fridayOff);
        fridayTimes = (LinearLayout) view.findViewById(R.id.fridayTimes);
        fridayStart = (TextView) view.findViewById(R.id.fridayStart);
        fridayEnd = (TextView) view.findViewById(R.id.fridayEnd);

        thursdayOff = (TextView) view.findViewById(R.id.thursdayOff);
        thursdayTimes = (LinearLayout) view.findViewById(R.id.thursdayTimes);
        thursdayStart = (TextView) view.findViewById(R.id.thursdayStart);
        thursdayEnd = (TextView) view.findViewById(R.id.thursdayEnd);

        wednesdayOff = (TextView) view.findViewById(R.id.wednesdayOff);
        wednesdayTimes = (LinearLayout) view.findViewById(R.id.wednesdayTimes);
        wednesdayStart = (TextView) view.findViewById(R.id.wednesdayStart);
        wednesdayEnd = (TextView) view.findViewById(R.id.wednesdayEnd);

        tuesdayOff = (TextView) view.findViewById(R.id.tuesdayOff);
        tuesdayTimes = (LinearLayout) view.findViewById(R.id.tuesdayTimes);
        tuesdayStart = (TextView) view.findViewById(R.id.tuesdayStart);
        tuesdayEnd = (TextView) view.findViewById(R.id.tuesdayEnd);

        mondayOff = (TextView) view.findViewById(R.id.mondayOff);
        mondayTimes = (LinearLayout) view.findViewById(R.id.mondayTimes);
        mondayStart = (TextView) view.findViewById(R.id.mondayStart);
        mondayEnd = (TextView) view.findViewById(R.id.mondayEnd);

        sundayStart.setOnClickListener(this);
        sundayEnd.setOnClickListener(this);
        sundayOff.setOnClickListener(this);

        saturdayStart.setOnClickListener(this);
        saturdayEnd.setOnClickListener(this);
        saturdayOff.setOnClickListener(this);

        fridayStart.setOnClickListener(this);
        fridayEnd.setOnClickListener(this);
        fridayOff.setOnClickListener(this);

        thursdayStart.setOnClickListener(this);
        thursdayEnd.setOnClickListener(this);
        thursdayOff.setOnClickListener(this);

        wednesdayStart.setOnClickListener(this);
        wednesdayEnd.setOnClickListener(this);
        wednesdayOff.setOnClickListener(this);

        tuesdayStart.setOnClickListener(this);
        tuesdayEnd.setOnClickListener(this);
        tuesdayOff.setOnClickListener(this);

        mondayStart.setOnClickListener(this);
        mondayEnd.setOnClickListener(this);
        mondayOff.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The task is started with 554, and loadWorkingHours runs straight after without waiting
        // for it. Any newer data is shown only when onEvent calls loadWorkingHours again.
        WorkingHours task = new WorkingHours(null, getActivity());
        task.execute(554);
        loadWorkingHours();
    }

    private void loadWorkingHours() {
        List<ListEntry> wh = WorkingHours.getWorkingHours();
        String[] workingSchedule;
        // Each entry updates one day's row; a day with no entry in the list keeps whatever its
        // views already showed.
        for (ListEntry entry : wh) {
            int index = -1;
            // "7",     "hours", "minutes", "duration"
            //  Sun         9         30   2230
            workingSchedule = entry.getValue().split(",");
            // Maps day codes "1" to "7" onto indexes 0 to 6. Any other code leaves the index at
            // -1, which matches no case below, so that entry is skipped.
            switch (workingSchedule[0]) {
                case "1": // Monday
                    index = 0;
                    break;
                case "2": // Tuesday
                    index = 1;
                    break;
                case "3": // Wednesday
                    index = 2;
                    break;
                case "4": // Thursday
                    index = 3;
                    break;
                case "5": // Friday
                    index = 4;
                    break;
                case "6": // Saturday
                    index = 5;
                    break;
                case "7": // Sunday
                    index = 6;
                    break;

            }
            // Picks the four views of the matching day and hands them to loadDayWorkHours along
            // with the split fields.
            switch (index) {
                case 0: // Monday
                    loadDayWorkHours(mondayStart, mondayEnd, mondayOff, mondayTimes, workingSchedule);
                    break;
                case 1: // Tuesday
                    loadDayWorkHours(tuesdayStart, tuesdayEnd, tuesdayOff, tuesdayTimes, workingSchedule);
                    break;
                case 2: // Wednesday
                    loadDayWorkHours(wednesdayStart, wednesdayEnd, wednesdayOff, wednesdayTimes, workingSchedule);
                    break;
                case 3: // Thursday
                    loadDayWorkHours(thursdayStart, thursdayEnd, thursdayOff, thursdayTimes, workingSchedule);
                    break;
                case 4: // Friday
                    loadDayWorkHours(fridayStart, fridayEnd, fridayOff, fridayTimes, workingSchedule);
                    break;
                case 5: // Saturday
                    loadDayWorkHours(saturdayStart, saturdayEnd, saturdayOff, saturdayTimes, workingSchedule);
                    break;
                case 6: // Sunday
                    loadDayWorkHours(sundayStart, sundayEnd, sundayOff, sundayTimes, workingSchedule);
                    break;

            }
        }
    }

    private void loadDayWorkHours(TextView start, TextView end, TextView off, LinearLayout times, String[] workingSchedule) {
        // Field 3 is parsed as an int; a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(workingSchedule[3]) == 0) { // Duration is zero therfore WS is off
            off.setVisibility(View.VISIBLE);
            times.setVisibility(View.GONE);
        } else {
            off.setVisibility(View.GONE);
            times.setVisibility(View.VISIBLE);
            // HH is the 24-hour field, so the start and end text range from 00:00 to 23:59 before
            // the midnight rewrite below.
            DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            StringBuilder startHour = new StringBuilder();

            // Handle the format of the hour
            if (workingSchedule[1].length() < 2) {
                startHour.append("0");
                startHour.append(workingSchedule[1]);
            } else
                startHour.append(workingSchedule[1]);
            startHour.append(":");

            // Handle the format of the minutes
            if (workingSchedule[2].length() < 2)
                startHour.append("0");
            // Minutes are padded the same way, so hours "9" and minutes "5" give a start text of
            // "09:05".
            startHour.append(workingSchedule[2]);
            start.setText(startHour.toString());
            try {
                // Parses the start text back into a Date, adds the duration with DateUtil.dateAdd,
                // and formats the result as HH:mm for the end text.
                Date d = sdf.parse(startHour.toString());
                d = DateUtil.dateAdd(d, Integer.parseInt(workingSchedule[3]));
                startHour = new StringBuilder();
                startHour.append(sdf.format(d));
                // An end that formats as "00:00" has reached midnight and is shown as "24:00", so
                // it reads as the end of that day rather than its start.
                if (startHour.toString().equals("00:00"))
                    startHour.replace(0, startHour.length(), "24:00");
                end.setText(startHour.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // A tap on a day's start, end or off view gives the same day number, using the same 1 to 7
        // coding as the first field of each entry.
        switch (v.getId()) {
            case R.id.mondayStart:
            case R.id.mondayEnd:
            case R.id.mondayOff:
                mListener.onWorkingDaySelected(1);
                break;
            case R.id.tuesdayStart:
            case R.id.tuesdayEnd:
            case R.id.tuesdayOff:
                mListener.onWorkingDaySelected(2);
                break;
            case R.id.wednesdayStart:
            case R.id.wednesdayEnd:
            case R.id.wednesdayOff:
                mListener.onWorkingDaySelected(3);
                break;
            case R.id.thursdayStart:
            case R.id.thursdayEnd:
            case R.id.thursdayOff:
                mListener.onWorkingDaySelected(4);
                break;
            case R.id.fridayStart:
            case R.id.fridayEnd:
            case R.id.fridayOff:
                mListener.onWorkingDaySelected(5);
                break;
            case R.id.saturdayStart:
            case R.id.saturdayEnd:
            case R.id.saturdayOff:
                mListener.onWorkingDaySelected(6);
                break;
            case R.id.sundayStart:
            case R.id.sundayEnd:
            case R.id.sundayOff:
                mListener.onWorkingDaySelected(7);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // Every MessageEvent is logged, including codes that cause no reload.
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");
        int eventCode = event.getEvent();
        // Only codes 0, 1, 556 and 586 reload the rows; all other codes are ignored.
        switch (eventCode) {
            case 0:
            case 1:
            case 556:
            case 586: {
                // Skips the reload when the fragment has no activity.
                if (getActivity() != null) {
                    loadWorkingHours();
                }
                break;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnWorkingDaySelectedListener {
        /**
         * Receives the tapped row's day number, from 1 for Monday to 7 for Sunday.
         */
        void onWorkingDaySelected(int day);
    }
}
