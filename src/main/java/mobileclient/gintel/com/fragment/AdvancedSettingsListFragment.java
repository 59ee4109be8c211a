/*
 * Shows the advanced settings menu, revealing only the rows that the products, end-user numbers
 * and synchronization membership allow, and passes a tapped row's view id to the host activity.
 * loadSettings works out visibility from static state in Authentication, EndUserNumbers and
 * EWSSynchronization. It runs once when the view is built and again on matching events while
 * registered.
 */
package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.EWSSynchronization;
import mobileclient.gintel.com.request.EndUserNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Advanced settings menu. Each row's view id is passed to the host as the setting id.
 */
public class AdvancedSettingsListFragment extends Fragment implements View.OnClickListener {

    public static String TAG = AdvancedSettingsListFragment.class.getSimpleName();

    /**
     * The host activity, set in onAttach; onClick forwards every row tap to it.
     */
    OnSettingsSelectedListener mListener;

    /**
     * Menu rows bound in initializeView. Their view ids are the setting ids sent to the host.
     */
    LinearLayout blackList;
    LinearLayout whiteList;
    LinearLayout terminalSettings;
    LinearLayout outlookSynchronization;
    LinearLayout numberLookupSettings;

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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnSettingsSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_advanced_settings_list, container, false);
        initializeView(v);
        return v;
    }

    private void initializeView(View v) {

        blackList = (LinearLayout) v.findViewById(R.id.blackList);
        whiteList = (LinearLayout) v.findViewById(R.id.whiteList);
        terminalSettings = (LinearLayout) v.findViewById(R.id.terminalSettings);
        outlookSynchronization = (LinearLayout) v.findViewById(R.id.outlook_synchronization);
        numberLookupSettings = (LinearLayout) v.findViewById(R.id.numberLookupSettings);

        // Visibility is worked out as soon as the rows are bound, before listeners are attached
        // and before any event can reload it.
        loadSettings();

        blackList.setOnClickListener(this);
        whiteList.setOnClickListener(this);
        terminalSettings.setOnClickListener(this);
        outlookSynchronization.setOnClickListener(this);
        numberLookupSettings.setOnClickListener(this);
    }

    /**
     * Same rules as SettingsListFragment: rows start hidden and are only ever made visible.
     */
    private void loadSettings() {

        // The blackList and whiteList rows share one product key and appear together.
        if (Authentication.getProducts().get(2100) != null) {
            blackList.setVisibility(View.VISIBLE);
            whiteList.setVisibility(View.VISIBLE);
        }

        if (Authentication.getProducts().get(3100) != null) {
            numberLookupSettings.setVisibility(View.VISIBLE);
        }

        // Shown only with more than one end-user number. A single number keeps the row hidden.
        if (EndUserNumbers.getEndUserNumbers("").size() > 1) {
            terminalSettings.setVisibility(View.VISIBLE);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Shown only when the login stored in preferences has a sync member. A missing login is
        // passed as null.
        if (EWSSynchronization.getSyncMember(preferences.getString("login", null)) != null) {
            outlookSynchronization.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every row shares this handler, so the view id is the only thing telling the host which
        // row was tapped.
        mListener.onSettingsSelected(v.getId());
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {
            case 562:
            case 567:
                // Events 562 and 567 re-run loadSettings, which is skipped once the fragment is
                // detached.
                if (getActivity() != null)
                    loadSettings();
                break;
        }
    }

    public interface OnSettingsSelectedListener {
        void onSettingsSelected(int settingId);
    }
}
