package mobileclient.gintel.com.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;

/**
 * Use the {@link TimePickerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static String TAG = TimePickerFragment.class.getSimpleName();

    // the fragment initialization parameter
    private static final String ARG_TIME = "time";

    private String time;

    /**
     * Held only in a field, not in the arguments, so a re-created instance starts without a
     * listener.
     */
    private OnTimeSetListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param time preset time for picker
     * @return A new instance of fragment TimePickerFragment.
     */
    public static TimePickerFragment newInstance(String time) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the dialog through a plain transaction. Any exception is logged to Crashlytics instead
     * of crashing, and the dialog then simply does not appear.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception e) {

            Crashlytics.logException(e);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Expects "H:mm" or "HH:mm", e.g. "08:30" gives 8 and 30. On a missing or unparsable value
        // the current time stays. For "9" the hour becomes 9 and the minute stays current.
        if(getArguments() != null) {
            // Extract parameters from bundle
            try {
                time = getArguments().getString(ARG_TIME);
                String[] hourMin = time.split(":");
                hour = Integer.parseInt(hourMin[0]);
                minute = Integer.parseInt(hourMin[1]);
            } catch (Exception e) {

                e.printStackTrace();

            }
        }

        Log.d(TAG, "Time - " + hour + ":" + minute);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * Requires setOnTimeSetListener to have been called. mListener is cleared again in onDetach.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        // Pass the chosen time on to the listener
        mListener.onTimeSet(hour, minute);
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        mListener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the caller is not held after detaching.
        mListener = null;
    }

    /**
     * Receives the time chosen in the picker.
     */
    public interface OnTimeSetListener {
        void onTimeSet(int hourOfDay, int minute);
    }

}
