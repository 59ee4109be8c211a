/*
 * Shows a settings menu whose rows appear according to the product map from
 * Authentication.getProducts() and resource flags, and opens ClientFragmentActivity for the tapped
 * row. When the activity is created it starts refresh requests for end-user numbers and EWS
 * synchronization, each at most once per five minutes across all instances through static
 * timestamps. The fragment listens on the default EventBus and recomputes row visibility when
 * event 562 or 567 arrives, so rows can appear after those requests finish.
 */
package mobileclient.gintel.com.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.synchronization.SyncMember;
import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.EWSSynchronization;
import mobileclient.gintel.com.request.EndUserNumbers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsListFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag in onEvent.
     */
    public static String TAG = SettingsListFragment.class.getSimpleName();

    TextView helpLink;
    TextView appVersion;

    /**
     * loadSettings only ever makes these rows visible, so the layout's own visibility is the
     * starting state and a later reload never hides a row.
     */
    LinearLayout forwardingSettings;
    LinearLayout displayNumberSettings;
    LinearLayout workingHours;
    LinearLayout absenceSettings;
    LinearLayout advancedSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initializeView runs here, before onActivityCreated, so every row field is assigned and
        // first evaluated before any refresh request is started.
        View v = inflater.inflate(R.layout.fragment_settings_list, container, false);
        initializeView(v);
        return v;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check avoids registering twice, which EventBus rejects; onResume repeats it because
        // onPause unregisters.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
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

        // While paused no events are delivered, and onResume does not reload, so events posted in
        // that window are not reflected until the next one arrives.
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Date now = new Date();
        // The static timestamp is shared by every instance; for example a value set three minutes
        // ago gives 180000 ms, below 300000, and no request starts.
        long elapsed = now.getTime() - EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED;
        if(elapsed > 5*60*1000) {

            new EndUserNumbers(getActivity()).execute(560);
            // The timestamp is taken when the request starts, not when it completes, so another
            // request waits five minutes whatever its outcome.
            EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED = now.getTime();
        }

        elapsed = now.getTime() - EWSSynchronization.LAST_UPDATED;
        // Synchronization needs both an entry for key 3002 in the product map and the same
        // five-minute gap, tracked in its own timestamp.
        if(Authentication.getProducts().get(3002) != null && elapsed > 5*60*1000) {

            new EWSSynchronization(getActivity()).execute(565);
            EWSSynchronization.LAST_UPDATED = now.getTime();
        }

    }

    private void initializeView(View v) {

        appVersion = (TextView) v.findViewById(R.id.appVersion);

        // If the package lookup fails the text reads just "version: ".
        String version = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        appVersion.setText("version: " + version);

        helpLink = (TextView) v.findViewById(R.id.helpLink);

        // Each anchor uses the same string resource for its href and its visible text;
        // LinkMovementMethod below makes the anchors clickable.
        String html = getString(R.string.help_message) + "<br> <a href=\"" + getString(R.string.help_link) + "\">"
                + getString(R.string.help_link) + "</a><br> <a href=\"" + getString(R.string.privacy_policy) + "\">"
                + getString(R.string.privacy_policy) + "</a>";
        helpLink.setText(Html.fromHtml(html));
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());

        forwardingSettings = (LinearLayout) v.findViewById(R.id.forwardingSettings);
        displayNumberSettings = (LinearLayout) v.findViewById(R.id.displayNumberSettings);
        workingHours = (LinearLayout) v.findViewById(R.id.workingHours);
        absenceSettings = (LinearLayout) v.findViewById(R.id.absenceSettings);
        advancedSettings = (LinearLayout) v.findViewById(R.id.advancedSettings);

        // Must follow the field lookups, since loadSettings sets visibility on them.
        loadSettings();

        forwardingSettings.setOnClickListener(this);
        displayNumberSettings.setOnClickListener(this);
        workingHours.setOnClickListener(this);
        absenceSettings.setOnClickListener(this);
        advancedSettings.setOnClickListener(this);
    }

    private void loadSettings() {

        // All five rows need an entry for key 2100, and each row also needs its own resource flag
        // set to true.
        if(Authentication.getProducts().get(2100) != null) {
            
            if(getResources().getBoolean(R.bool.show_absence_settings))
                absenceSettings.setVisibility(View.VISIBLE);
            
            if(getResources().getBoolean(R.bool.show_forwarding_settings))
                forwardingSettings.setVisibility(View.VISIBLE);
            
            if(getResources().getBoolean(R.bool.show_display_number_settings))
                displayNumberSettings.setVisibility(View.VISIBLE);
            
            if(getResources().getBoolean(R.bool.show_working_hours_settings))
                workingHours.setVisibility(View.VISIBLE);
            
            if(getResources().getBoolean(R.bool.show_advanced_settings))
                advancedSettings.setVisibility(View.VISIBLE);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Yields null when no login is stored, and that null is passed on to getSyncMember
        // unchanged.
        String login = preferences.getString("login", null);

        SyncMember syncMember = EWSSynchronization.getSyncMember(login);

        // show advanced settings if product 3100, more than one end user number or a sync member exists
        if(Authentication.getProducts().get(3100) != null || EndUserNumbers.getEndUserNumbers("").size() > 1 || syncMember != null) {
            advancedSettings.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {

        int viewID = v.getId();

        // Every row passes its own view id as "app_setting"; a view outside the five still starts
        // the activity, with no extra.
        Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);

        if(viewID == R.id.forwardingSettings) {
            intent.putExtra("app_setting", R.id.forwardingSettings);
        } else if (viewID == R.id.displayNumberSettings) {
            intent.putExtra("app_setting", R.id.displayNumberSettings);
        } else if (viewID == R.id.workingHours) {
            intent.putExtra("app_setting", R.id.workingHours);
        } else if (viewID == R.id.absenceSettings) {
            intent.putExtra("app_setting", R.id.absenceSettings);
        } else if (viewID == R.id.advancedSettings) {
            intent.putExtra("app_setting", R.id.advancedSettings);
        }

        startActivity(intent);

    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {
            // loadSettings uses getResources and getActivity, so it runs only while the fragment
            // is attached.
            case 562:
            case 567:
                if (getActivity() != null)
                    loadSettings();
                break;
        }

    }

}
