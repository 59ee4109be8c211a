/*
 * Shows up to three forwarding rows and reports a tapped row's view id to the host activity, which
 * must implement OnSettingsSelectedListener. The private and working-hours rows are only ever made
 * visible here. Resource flags decide this, and for the private row so does whether the user has a
 * private number. Otherwise the rows keep their layout visibility. The private number may arrive
 * after the view exists, so the fragment listens on the default EventBus while resumed and checks
 * the private row again on event 562.
 */
package mobileclient.gintel.com.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.request.EndUserNumbers;

/**
 * Lists the forwarding types the user can edit. A tap passes the row's view id to the host.
 */
public class ForwardingSettingsListFragment extends Fragment implements View.OnClickListener {

    public static String TAG = ForwardingSettingsListFragment.class.getSimpleName();

    OnSettingsSelectedListener mListener;

    LinearLayout businessForwardingSettings;
    LinearLayout privateForwardingSettings;
    LinearLayout workingHoursForwardingSettings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is cast at attach time, before any click can happen, so a host of the wrong
            // type fails here with a clear message rather than at the first tap.
            mListener = (OnSettingsSelectedListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent must implement OnSettingsSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forwarding_settings_list, container, false);

        businessForwardingSettings = (LinearLayout) v.findViewById(R.id.businessForwardingSettings);
        privateForwardingSettings = (LinearLayout) v.findViewById(R.id.privateForwardingSettings);
        workingHoursForwardingSettings = (LinearLayout) v.findViewById(R.id.workingHoursForwardingSettings);

        // This covers the case where the numbers are already loaded when the view is built;
        // onEvent repeats the check when they arrive later.
        showPrivateRowWhenAvailable();

        if (getResources().getBoolean(R.bool.time_routing_forwarding))
            workingHoursForwardingSettings.setVisibility(View.VISIBLE);

        businessForwardingSettings.setOnClickListener(this);
        privateForwardingSettings.setOnClickListener(this);
        workingHoursForwardingSettings.setOnClickListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard avoids a second register, which EventBus rejects for a subscriber that is
        // already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // After this, no events reach the view while it is paused; onResume registers the fragment
        // again.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Every row shares this one listener, so the view id is the only thing that tells the host
        // which row was tapped.
        mListener.onSettingsSelected(v.getId());
    }

    /**
     * 562: the access list the host loads has arrived, so the private row follows it.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        if (messageEvent.getEvent() == 562)
            showPrivateRowWhenAvailable();
    }

    /**
     * Private forwarding only applies to a user who has a private number.
     */
    private void showPrivateRowWhenAvailable() {
        if (getResources().getBoolean(R.bool.private_number_settings) && EndUserNumbers.hasPrivateNumber())
            privateForwardingSettings.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host, which opens the screen for the chosen row id.
     */
    public interface OnSettingsSelectedListener {
        void onSettingsSelected(int settingId);
    }
}
