/*
 * Shows call logs from local storage. When the shared static timestamps are older than
 * Logs.REFRESH_REQUIRED_TIME, it asks Logs requests to refresh them: event code 902 for the user's
 * own log, and 903 once per service number. Results come back as MessageEvents on the default
 * EventBus, and onEvent either rebuilds the list or stops the refresh spinner. updateLogs flattens
 * everything into logItems, a header row followed by the calls of each non-empty section, and list
 * positions index that same list.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.adapter.LogsAdapter;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.calllog.CallLogEntry;
import mobileclient.gintel.com.model.calllog.EndUserCallLogEntry;
import mobileclient.gintel.com.model.calllog.LogItem;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.request.Logs;
import mobileclient.gintel.com.request.ServiceNumbers;
import mobileclient.gintel.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The user's own call log followed by one section per service number. Tapping a call opens the
 * contact dialog for it.
 */
public class LogsFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static String TAG = "LogsFragment";

    /**
     * Flat rows for the list, with section headers and calls mixed in display order.
     */
    List<LogItem> logItems = new ArrayList<LogItem>();
    SwipeRefreshLayout swipeLayout;
    TextView emptyListText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered early so that events sent while the view is being built are not missed;
        // onResume registers again after a pause.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_logs, container, false);
        emptyListText = (TextView) rootView.findViewById(R.id.emptyLogListText);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.logsSwipe);
        swipeLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Date now = new Date();
        // The timestamps are static, so a refresh done by any instance counts here too. The time
        // is recorded when the request starts, not when it finishes, so reopening the screen right
        // away sends nothing new.
        if (now.getTime() - Logs.END_USER_LOGS_LAST_UPDATED > Logs.REFRESH_REQUIRED_TIME) {
            // Posted to the view's message queue, so the spinner is turned on after the current
            // layout pass.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            new Logs(getActivity()).execute(902);
            Logs.END_USER_LOGS_LAST_UPDATED = now.getTime();
        }

        if (now.getTime() - Logs.SERVICE_NUMBER_LOGS_LAST_UPDATED > Logs.REFRESH_REQUIRED_TIME) {
            updateServiceNumberLogs();
        }

        // Stored logs are shown at once, before any request answers.
        updateLogs();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Stops the spinner, because the answer to a running request will not reach this paused
        // fragment.
        swipeLayout.setRefreshing(false);

        super.onPause();
    }

    /**
     * One 903 request per service number. With no service numbers loaded yet nothing is marked as
     * updated, so the 405 that brings them starts the requests.
     */
    private void updateServiceNumberLogs() {
        List<ServiceNumber> serviceNumbers = ServiceNumbers.getServiceNumbers("", getActivity());
        for (ServiceNumber serviceNumber : serviceNumbers) {
            new Logs(serviceNumber, getActivity()).execute(903);
        }
        if (serviceNumbers.size() > 0) {
            Logs.SERVICE_NUMBER_LOGS_LAST_UPDATED = new Date().getTime();
        }
    }

    public void updateLogs() {
        // The list is rebuilt from scratch on each call, so repeated events never duplicate rows.
        logItems.clear();

        List<EndUserCallLogEntry> endUserLogs = Logs.getEndUserLogs("", getActivity());
        // A section with no calls gets no header either, so when there are no calls at all only
        // emptyListText shows.
        if (endUserLogs.size() > 0) {
            logItems.add(new LogItem(LogItem.SECTION_ITEM, getString(R.string.logs_own_section_title)));
            for (EndUserCallLogEntry entry : endUserLogs) {
                logItems.add(new LogItem(LogItem.END_USER_LOG, entry));
            }
        }

        for (ServiceNumber serviceNumber : ServiceNumbers.getServiceNumbers("", getActivity())) {
            List<CallLogEntry> serviceNumberLogs = Logs.getServiceNumberLogs(serviceNumber.getNumber(), "", getActivity());
            if (serviceNumberLogs.size() > 0) {
                logItems.add(new LogItem(LogItem.SECTION_ITEM, serviceNumber.getName() + " "
                        + NumberUtil.formatNumberForDisplay(serviceNumber.getNumber(), getString(R.string.COUNTRY_CODE), true)));
                for (CallLogEntry entry : serviceNumberLogs) {
                    logItems.add(new LogItem(LogItem.SERVICE_NUMBER_LOG, entry));
                }
            }
        }

        // This is visible only when no section produced a row.
        emptyListText.setVisibility(logItems.size() > 0 ? View.GONE : View.VISIBLE);

        ListView listView = getListView();
        // The first call hands this list to a new adapter; later calls pass it again through
        // updateListItems.
        if (listView.getAdapter() == null) {
            listView.setAdapter(new LogsAdapter(getActivity(), logItems));
        } else {
            ((LogsAdapter) listView.getAdapter()).updateListItems(logItems);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        LogItem logItem = logItems.get(position);
        // Header rows hold a title rather than a call, so taps on them are ignored.
        if (logItem.getLogType() == LogItem.SECTION_ITEM) {
            return;
        }
        DialogFragment contactFragment = ContactDialogFragment.newInstance(logItem);
        contactFragment.show(getFragmentManager(), "contact_dialog");
    }

    @Override
    public void onRefresh() {
        new Logs(getActivity()).execute(902);
        // The time is marked now so that an onResume soon after a pull does not send 902 again.
        Logs.END_USER_LOGS_LAST_UPDATED = new Date().getTime();
        updateServiceNumberLogs();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        int messageEvent = event.getEvent();
        // Events can arrive after the fragment has left its activity, where getString and
        // activity-based queries would fail, so they are ignored.
        if (getActivity() != null) {
            if (messageEvent == 904 || messageEvent == 406 || messageEvent == 1) {
                swipeLayout.setRefreshing(false);
                updateLogs();
            } else if (messageEvent == 405) {
                // This is the same staleness test as in onResume, so a 405 that arrives soon after
                // a refresh does not send every 903 again.
                if (new Date().getTime() - Logs.SERVICE_NUMBER_LOGS_LAST_UPDATED > Logs.REFRESH_REQUIRED_TIME) {
                    updateServiceNumberLogs();
                }
            } else if (messageEvent == 0 || messageEvent == 103 || messageEvent == 104) {
                swipeLayout.setRefreshing(false);
            }
        }
    }
}
