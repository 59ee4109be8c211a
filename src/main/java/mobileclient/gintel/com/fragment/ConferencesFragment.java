/*
 * Lists the reserved conferences from the Conferences cache in a swipe-to-refresh list, and opens
 * ClientFragmentActivity either empty or with a tapped conference's id. onResume starts a fetch
 * when the cache stamp is stale and shows the cache at once. onEvent stops the spinner and redraws
 * from the cache when a matching event arrives. The conferences list is shared with
 * ConferencesAdapter, so updateConferences refills it in place and notifies the adapter rather
 * than replacing it.
 */
package mobileclient.gintel.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.conference.Conference;
import mobileclient.gintel.com.request.Conferences;
import mobileclient.gintel.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Conferences tab: the reserved conferences with date, number and PIN. The add button reserves a
 * new one; a tap on a conference sends its invitations again.
 */
public class ConferencesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    public static String TAG = ConferencesFragment.class.getSimpleName();

    SwipeRefreshLayout swipeLayout;
    TextView emptyText;

    /**
     * Backing list handed to ConferencesAdapter in its constructor. It must be changed in place,
     * because the adapter would not see a new list.
     */
    List<Conference> conferences = new ArrayList<>();
    ConferencesAdapter conferencesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conferences, container, false);

        emptyText = (TextView) v.findViewById(R.id.emptyConferencesText);
        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.conferencesSwipe);
        swipeLayout.setOnRefreshListener(this);
        v.findViewById(R.id.btnAddConference).setOnClickListener(this);

        ListView conferencesList = (ListView) v.findViewById(R.id.conferencesList);
        conferencesAdapter = new ConferencesAdapter();
        conferencesList.setAdapter(conferencesAdapter);
        conferencesList.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Date now = new Date();
        // The spinner is shown only for a stale-cache fetch; when the cache is still fresh, no
        // spinner appears.
        if (now.getTime() - Conferences.LAST_UPDATED > Conferences.REFRESH_REQUIRED_TIME) {
            swipeLayout.setRefreshing(true);
            new Conferences(getActivity()).execute(700);
            // Stamped when the request starts, so a quick second resume does not fetch again.
            Conferences.LAST_UPDATED = now.getTime();
        }

        // A conference reserved on another screen is already in the cache.
        updateConferences();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Stops the spinner because, once unregistered, the completion event that would stop it is
        // no longer received.
        swipeLayout.setRefreshing(false);

        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A pull always fetches and resets the stamp, so a resume within the refresh window skips
        // its own fetch.
        new Conferences(getActivity()).execute(700);
        Conferences.LAST_UPDATED = new Date().getTime();
    }

    private void updateConferences() {
        conferences.clear();
        // Rebuilt entirely from the cache on each call, so removed conferences disappear too.
        conferences.addAll(Conferences.getReservedConferences(getActivity()));
        conferencesAdapter.notifyDataSetChanged();
        // The empty text shows only when the cache holds no conferences.
        emptyText.setVisibility(conferences.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddConference) {
            Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
            // The button's view id is passed as the setting id. There is no conference_id extra
            // here.
            intent.putExtra("app_setting", R.id.btnAddConference);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conference conference = conferences.get(position);
        Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
        // Same setting id as the add button. The conference_id extra is the only difference from
        // the add button's intent.
        intent.putExtra("app_setting", R.id.btnAddConference);
        intent.putExtra("conference_id", conference.getId());
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {
            case 709:
            case 104:
            case 0:
            case 1:
                if (getActivity() != null) {
                    // Any of these events ends a pull or a stale-cache fetch, so the spinner is
                    // stopped before redrawing.
                    swipeLayout.setRefreshing(false);
                    updateConferences();
                }
                break;
        }
    }

    /**
     * Adapter over the shared conferences list. The layout resource is 0 because getView inflates
     * list_conference itself.
     */
    private class ConferencesAdapter extends ArrayAdapter<Conference> {

        ConferencesAdapter() {
            super(getActivity(), 0, conferences);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_conference, parent, false);
            }
            Conference conference = getItem(position);

            // The date format is built for each row. The number is formatted with the app's
            // COUNTRY_CODE string and followed by the PIN label and code.
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.DATE_TIME_FORMAT), Locale.ENGLISH);
            ((TextView) convertView.findViewById(R.id.conferenceDate)).setText(dateFormat.format(conference.getScheduled()));
            ((TextView) convertView.findViewById(R.id.conferenceNumber)).setText(
                    getString(R.string.conference_number) + " "
                            + NumberUtil.formatNumberForDisplay(conference.getNumber(), getString(R.string.COUNTRY_CODE), true)
                            + " " + getString(R.string.pin) + " " + conference.getPinCode());
            return convertView;
        }
    }
}
