/*
 * Shows and edits the current user's Outlook sync member, found in the EWSSynchronization store by
 * the login kept in default preferences. When the activity is created, it sends request 565 to
 * fetch members and shows whatever is already stored; event 567 then shows the fetched result.
 * Save sets the trimmed e-mail on a freshly looked-up member and sends 566, and the 568 or 574
 * that follows triggers another 565. Events are received from onCreate until the first pause, then
 * while the fragment is resumed.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.synchronization.SyncMember;
import mobileclient.gintel.com.request.EWSSynchronization;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the user's Outlook synchronization: the e-mail address whose calendar is synchronized and
 * when absences were last synchronized. Save sends the edited member.
 */
public class OutlookSyncFragment extends Fragment implements View.OnClickListener {

    public static String TAG = OutlookSyncFragment.class.getSimpleName();

    EditText syncEmail;
    TextView syncLastUpdated;
    Button btnSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here so that the 567 answering the request from onActivityCreated is caught
        // even before the first onResume.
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
        View v = inflater.inflate(R.layout.fragment_outlook_sync, container, false);

        syncEmail = (EditText) v.findViewById(R.id.syncEmail);
        syncLastUpdated = (TextView) v.findViewById(R.id.syncLastUpdated);
        btnSave = (Button) v.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request goes first, then the stored member is shown, so the screen has data right
        // away and 567 replaces it later.
        updateSyncMembers();
        loadSyncMember();
    }

    private void updateSyncMembers() {
        new EWSSynchronization(getActivity()).execute(565);
        // A shared static stamp of the last request, set when the request is sent rather than when
        // it returns.
        EWSSynchronization.LAST_UPDATED = new Date().getTime();
    }

    private SyncMember getSyncMember() {
        return EWSSynchronization.getSyncMember(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("login", null));
    }

    private void loadSyncMember() {

        SyncMember syncMember = getSyncMember();

        // With no member for this login there is nothing to save, so Save is disabled and the
        // fields keep their layout text.
        btnSave.setEnabled(syncMember != null);

        if (syncMember == null) {
            return;
        }

        syncEmail.setText(syncMember.getEmail());

        if (syncMember.getLastUpdatedAbsence() != null) {
            // The English locale keeps month and day names from following the device language.
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
            syncLastUpdated.setText(getString(R.string.outlook_sync_last_updated) + " " + dateFormat.format(syncMember.getLastUpdatedAbsence()));
        }
    }

    @Override
    public void onClick(View v) {

        // The member is looked up again on each click, so the edit goes onto the member currently
        // stored, not one held since loadSyncMember ran.
        SyncMember syncMember = getSyncMember();

        if (v.getId() == R.id.btnSave && syncMember != null) {

            syncMember.setEmail(syncEmail.getText().toString().trim());

            new EWSSynchronization(syncMember, getActivity()).execute(566);
        }
    }

    /**
     * After a save, successful (568) or not (574), the member is fetched again so the screen shows
     * the server's state.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Events that arrive after the fragment leaves its activity are ignored, since work based
        // on getActivity would fail.
        if (getActivity() == null) {
            return;
        }

        switch (messageEvent.getEvent()) {
            case 568:
            case 574:
                updateSyncMembers();
                break;
            case 567:
                loadSyncMember();
                break;
        }
    }
}
