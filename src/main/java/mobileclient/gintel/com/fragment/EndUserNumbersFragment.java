/*
 * Shows one switch per end-user number, sorted by full number and built from the EndUserNumbers
 * cache. onActivityCreated requests the list and draws whatever is cached at once. onEvent
 * rebuilds the rows when a list result arrives and requests the list again after every edit
 * result. Toggling a switch sets the flag on that cached number object and sends it. The fragment
 * listens on EventBus from onCreate until onPause, and again from onResume.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.directory.EndUserNumber;
import mobileclient.gintel.com.request.EndUserNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the user's numbers, each with a switch that enables or disables it on the server.
 */
public class EndUserNumbersFragment extends Fragment {

    public static String TAG = EndUserNumbersFragment.class.getSimpleName();

    LinearLayout endUserNumberList;
    /**
     * Kept from onCreateView so that loadEndUserNumbers can inflate rows when an event arrives
     * later.
     */
    LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        mInflater = inflater;
        View v = inflater.inflate(R.layout.fragment_end_user_numbers, container, false);
        endUserNumberList = (LinearLayout) v.findViewById(R.id.endUserNumberList);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the cached numbers at once; 562 shows the fresh ones.
        updateEndUserNumbers();
        loadEndUserNumbers();
    }

    private void updateEndUserNumbers() {
        new EndUserNumbers(getActivity()).execute(560);
        // Stamped when the request starts, not when its result comes in.
        EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED = new Date().getTime();
    }

    private void loadEndUserNumbers() {

        // Rows are rebuilt from scratch each time, which discards the old switches and their
        // listeners.
        endUserNumberList.removeAllViews();

        List<EndUserNumber> numbers = EndUserNumbers.getEndUserNumbers("");
        // Sorts the returned list in place.
        Collections.sort(numbers, new Comparator<EndUserNumber>() {
            @Override
            public int compare(EndUserNumber a, EndUserNumber b) {
                // String.valueOf turns a null number into "null" instead of throwing; the order is
                // by text, so "10" sorts before "9".
                return String.valueOf(a.getFullNumber()).compareTo(String.valueOf(b.getFullNumber()));
            }
        });

        for (final EndUserNumber endUserNumber : numbers) {

            SwitchCompat numberSwitch = (SwitchCompat) mInflater.inflate(R.layout.list_end_user_number, endUserNumberList, false);
            numberSwitch.setText(endUserNumber.getFullNumber());
            // Checked before the listener is attached, so drawing the current state sends nothing.
            numberSwitch.setChecked(endUserNumber.isEnabled());
            numberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The cached object is changed first and then sent; the switch already shows
                    // the new state.
                    endUserNumber.setEnabled(isChecked);
                    new EndUserNumbers(endUserNumber, getActivity()).execute(561);
                }
            });
            endUserNumberList.addView(numberSwitch);
        }
    }

    /**
     * After an edit, successful (563) or not (564), the numbers are fetched again so the switches
     * show the server's state.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // No request is made and nothing is redrawn once the fragment has left its activity.
        if (getActivity() == null) {
            return;
        }

        switch (messageEvent.getEvent()) {
            case 563:
            case 564:
                updateEndUserNumbers();
                break;
            case 562:
            case 1:
                loadEndUserNumbers();
                break;
        }
    }
}
