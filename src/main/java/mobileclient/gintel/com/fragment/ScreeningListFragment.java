/*
 * Edits one screening list chosen by listType. It copies the cached entries from ScreeningLists
 * into a local list shown by EntryAdapter, changes that copy on add, toggle or removal, and sends
 * the whole copy back through saveList. Requests started in onActivityCreated fetch fresh data;
 * when their events arrive, onEvent reloads from the cache or resets the hidden-number switch.
 * loadList needs the adapter, so it runs only after onCreateView has created it.
 */
package mobileclient.gintel.com.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.namevalue.ListEntry;
import mobileclient.gintel.com.request.ScreeningLists;
import mobileclient.gintel.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The incoming black list (type 1, with the block-hidden-numbers switch) or white list (type 2).
 * Every add, removal or switch saves the whole list.
 */
public class ScreeningListFragment extends Fragment implements View.OnClickListener {

    public static String TAG = ScreeningListFragment.class.getSimpleName();

    private static final String ARG_LIST_TYPE = "listType";

    /**
     * Compared with BLACK_LIST and WHITE_LIST; any value other than BLACK_LIST is treated as the
     * white list when fetching, reading the cache, saving and naming new entries.
     */
    int listType;

    /**
     * Copies of the cached entries, so a change the server refuses is not kept.
     */
    List<ListEntry> entries = new ArrayList<>();
    /**
     * Wraps the entries list itself, so changes to entries show up after notifyDataSetChanged.
     */
    EntryAdapter adapter;

    SwitchCompat swBlockHidden;
    EditText newNumber;
    Button btnAdd;
    ListView screeningList;

    public ScreeningListFragment() {
    }

    public static ScreeningListFragment newInstance(int listType) {
        ScreeningListFragment fragment = new ScreeningListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            listType = getArguments().getInt(ARG_LIST_TYPE);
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
        View v = inflater.inflate(R.layout.fragment_screening_list, container, false);

        swBlockHidden = (SwitchCompat) v.findViewById(R.id.swBlockHidden);
        newNumber = (EditText) v.findViewById(R.id.newNumber);
        btnAdd = (Button) v.findViewById(R.id.btnAdd);
        screeningList = (ListView) v.findViewById(R.id.screeningList);

        // ArrayAdapter uses the given list directly, which is why loadList clears and refills
        // entries instead of replacing the field.
        adapter = new EntryAdapter(getActivity(), entries);
        screeningList.setAdapter(adapter);

        // Only the black list shows the switch; it starts checked when the cached getClir value is
        // 1.
        if (listType == ScreeningLists.BLACK_LIST) {
            swBlockHidden.setVisibility(View.VISIBLE);
            swBlockHidden.setChecked(ScreeningLists.getClir() == 1);
            swBlockHidden.setOnClickListener(this);
        }
        btnAdd.setOnClickListener(this);

        // Shows whatever is cached now; fresher data replaces it when the fetch events reach
        // onEvent.
        loadList();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The black list starts two requests and the white list one; their completion events lead
        // onEvent to reload the list or reset the switch.
        if (listType == ScreeningLists.BLACK_LIST) {
            new ScreeningLists(getActivity()).execute(552);
            new ScreeningLists(getActivity()).execute(557);
        } else {
            new ScreeningLists(getActivity()).execute(537);
        }
    }

    /**
     * The cache that loadList copies from, chosen by listType.
     */
    private List<ListEntry> getCachedList() {
        return listType == ScreeningLists.BLACK_LIST ? ScreeningLists.getBlackList() : ScreeningLists.getWhiteList();
    }

    /**
     * Rebuilds entries in place from the cache and refreshes the view, so any local edit that was
     * not saved is discarded.
     */
    private void loadList() {
        entries.clear();
        for (ListEntry entry : getCachedList()) {
            entries.add(new ListEntry(entry.isActive(), entry.getIdx(), entry.getName(), entry.getValue()));
        }
        adapter.notifyDataSetChanged();
    }

    private void saveList() {
        // keep the indexes in list order after a removal
        for (int i = 0; i < entries.size(); i++) {
            // For example, removing the middle of three entries indexed 0, 1, 2 leaves 0, 2, which
            // become 0, 1.
            entries.get(i).setIdx(i);
        }
        // Sends a copy of the list, so edits made while the request runs do not change what is
        // sent; the code chosen selects the black-list or white-list save.
        new ScreeningLists(new ArrayList<>(entries), getActivity())
                .execute(listType == ScreeningLists.BLACK_LIST ? 553 : 538);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAdd) {
            // Blank input is ignored; otherwise the number is converted to E.164 using the country
            // code from resources before it is stored.
            String number = newNumber.getText().toString().trim();
            if (number.isEmpty())
                return;

            // A new entry starts active, takes the next index (the current size) and carries the
            // list's name string.
            entries.add(new ListEntry(true, entries.size(),
                    listType == ScreeningLists.BLACK_LIST ? "BlackListIncoming" : "WhiteListIncoming",
                    NumberUtil.formatNumberToE164(number, getString(R.string.COUNTRY_CODE), true)));
            newNumber.setText("");
            adapter.notifyDataSetChanged();
            saveList();
        } else if (v.getId() == R.id.swBlockHidden) {
            // Sends the switch's new state as 1 or 0; onEvent sets the switch from the cache again
            // when the matching event arrives.
            new ScreeningLists(getActivity()).execute(558, swBlockHidden.isChecked() ? 1 : 0);
        }
    }

    /**
     * Reads and writes of the own list, their failures and the offline cache load (1) show the
     * cached list again.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Nothing is touched once the fragment is detached or has no view, because loadList and
        // the switch need live views.
        if (getActivity() == null || getView() == null)
            return;

        int event = messageEvent.getEvent();
        // Event 1 reloads either list; the other codes reload only the list they belong to, so a
        // black-list screen ignores white-list events and the reverse.
        if (event == 1
                || (listType == ScreeningLists.BLACK_LIST && (event == 551 || event == 580))
                || (listType == ScreeningLists.WHITE_LIST && (event == 502 || event == 579))) {
            loadList();
        } else if (event == 559 || event == 581) {
            swBlockHidden.setChecked(ScreeningLists.getClir() == 1);
        }
    }

    /**
     * Binds each entry to a row with its number, an active switch and a remove button; both
     * controls edit the entries directly and then save the whole list.
     */
    private class EntryAdapter extends ArrayAdapter<ListEntry> {

        EntryAdapter(Context context, List<ListEntry> entries) {
            super(context, R.layout.list_screening_entry, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible, and the listeners are set again on every bind, so a
            // reused row acts on its current entry.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.list_screening_entry, parent, false);
            }
            final ListEntry entry = getItem(position);

            ((TextView) row.findViewById(R.id.entryNumber)).setText(entry.getValue());

            final SwitchCompat chkEntryActive = (SwitchCompat) row.findViewById(R.id.chkEntryActive);
            chkEntryActive.setChecked(entry.isActive());
            chkEntryActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch has already toggled by the time the click arrives, so its checked
                    // state is the new value.
                    entry.setActive(chkEntryActive.isChecked());
                    saveList();
                }
            });

            row.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removed from the shared list, then the view refreshes and saveList renumbers
                    // the remaining indexes before sending.
                    entries.remove(entry);
                    notifyDataSetChanged();
                    saveList();
                }
            });
            return row;
        }
    }
}
