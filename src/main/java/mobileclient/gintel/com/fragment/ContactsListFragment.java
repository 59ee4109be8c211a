/*
 * Shows a swipe-to-refresh list of one kind of contact, chosen by the fragment arguments: company
 * contacts with service numbers, phone contacts, or white pages search results. A tapped entry
 * either transfers the call directly or opens a contact dialog. On resume it starts background
 * queries for contacts, service numbers and absence entries whose static last-updated timestamps
 * have passed their refresh interval. It then rebuilds the list at once from the data those
 * request classes already hold. Completion arrives later as EventBus MessageEvents, which rebuild
 * the list again or stop the spinner. The update methods refill the shared contactItems list, and
 * assignListAdapter hands it to a single ContactsAdapter per ListView.
 */
package mobileclient.gintel.com.fragment;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.adapter.ContactsAdapter;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.directory.ContactItem;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.model.whitepages.SearchResult;
import mobileclient.gintel.com.request.AbsenceEntries;
import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.Calls;
import mobileclient.gintel.com.request.Contacts;
import mobileclient.gintel.com.request.ServiceNumbers;
import mobileclient.gintel.com.request.Whitepages;
import mobileclient.gintel.com.util.CallUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactsListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Request code given to the contact dialog through setTargetFragment, so results the dialog
     * sends back can be told apart.
     */
    public static final int CONTACT_FRAGMENT = 1;

    private static String TAG = "ContactsListFragment";
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the two must stay distinct.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 2;
    private static final int PERMISSION_REQUEST_CALL = 3;

    /**
     * Cleared and refilled by the update methods, then passed to the adapter by assignListAdapter
     * after each rebuild.
     */
    List<ContactItem> contactItems = new ArrayList<ContactItem>();
    SwipeRefreshLayout swipeLayout;
    TextView emptyListText;
    /**
     * Compared against Contacts.COMPANY_CONTACTS, PHONE_CONTACTS and SEARCH_RESULTS to pick the
     * branch in most methods; it stays 0 when the fragment has no arguments.
     */
    int contactType;
    /**
     * Filter passed to the phone, company and service number lookups and used as the white pages
     * query; it may be null.
     */
    String searchValue;
    boolean isTransferFragment;
    /**
     * Holds the tapped number only while a CALL_PHONE permission request is pending, so the
     * permission result can finish the transfer.
     */
    String transferNumber;
    /**
     * Its listener is this fragment, whose onClick is empty, so a tap on the button has no effect
     * here.
     */
    FloatingActionButton dialFab;

    /**
     * Create FragmentContacts with given type {@link #searchValue} {@link #isTransferFragment}
     * @param contactType company or phone contacts
     * @param searchKey search key
     * @param isTransferFragment is this transfer fragment
     * @return fragment
     */
    public static ContactsListFragment newInstance(boolean isTransferFragment, int contactType, String searchKey) {
        // The argument keys must match the ones read in onCreate; because the values live in the
        // arguments Bundle, they survive recreation of the fragment.
        ContactsListFragment myFragment = new ContactsListFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_transfer_fragment", isTransferFragment);
        args.putInt("contact_type", contactType);
        args.putString("search_key", searchKey);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus throws if a subscriber that is already registered registers again, so both
        // onCreate and onResume check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Without arguments the fields keep their defaults: not a transfer fragment, type 0 and a
        // null search value.
        if (getArguments() != null) {
            isTransferFragment = getArguments().getBoolean("is_transfer_fragment");
            contactType = getArguments().getInt("contact_type");
            searchValue = getArguments().getString("search_key");
        }
    }

    /**
     * When resumed query for company contacts if needed. Otherwise update contacts.
     */
    @Override
    public void onResume() {
        super.onResume();

        // onPause unregisters, so a fragment that comes back from pause must register again here
        // to receive completion events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // query if last updated earlier then five minutes
        Date now = new Date();

        // REFRESH_REQUIRED_TIME is five minutes. LAST_UPDATED is static and set when the query
        // starts, not when it ends, so every instance resuming within that window skips the query
        // even if it is still running.
        if (now.getTime() - Contacts.LAST_UPDATED > Contacts.REFRESH_REQUIRED_TIME) {
            // Posted to the view's queue so the spinner is turned on after pending layout work,
            // not directly inside onResume.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
            // query
            new Contacts(null, getActivity()).execute(408);
            Contacts.LAST_UPDATED = now.getTime();
        }

        // Each of the three resources has its own timestamp and interval, so one resume may start
        // none, some or all three queries, and each started query turns the spinner on.
        if (now.getTime() - ServiceNumbers.LAST_UPDATED > ServiceNumbers.REFRESH_REQUIRED_TIME) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });

            // query
            new ServiceNumbers(getActivity()).execute(410);
            ServiceNumbers.LAST_UPDATED = now.getTime();
        }

        if (now.getTime() - AbsenceEntries.LAST_UPDATED > AbsenceEntries.REFRESH_REQUIRED_TIME) {
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });

            // query
            new AbsenceEntries(null, getActivity()).execute(208);
            AbsenceEntries.LAST_UPDATED = now.getTime();
        }

        // Example: a stored search value of "Smith" with a fragment value of "smith" starts no
        // query, but "Jones" does; a null stored value starts no query even when searchValue is
        // set.
        if (contactType == Contacts.SEARCH_RESULTS && isSubscribingToWhitePages()) {
            if (
                    Whitepages.getCurrentSearchValue() != null &&
                            searchValue != null &&
                            searchValue.length() > 0 &&
                            !searchValue.toLowerCase().equals(Whitepages.getCurrentSearchValue().toLowerCase())
                    )
            {
                new Whitepages(searchValue, getActivity()).execute(1001);
            }
        }

        // Runs at once with cached data instead of waiting for the queries; their results rebuild
        // the list again through onEvent.
        updateContacts();
    }

    @Override
    public void onPause() {
        // While unregistered, completion events no longer reach this fragment and nothing else
        // would stop the spinner, so it is cleared here.
        EventBus.getDefault().unregister(this);
        swipeLayout.setRefreshing(false);

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact_list, container, false);
        emptyListText = (TextView) rootView.findViewById(R.id.emptyContactListText);

        // Company and phone lists share one empty text; any other type gets the white pages text,
        // or a no-subscription text when the white pages product is missing.
        if (contactType == Contacts.COMPANY_CONTACTS) {
            emptyListText.setText(getString(R.string.no_contacts));
        } else if (contactType == Contacts.PHONE_CONTACTS) {
            emptyListText.setText(getString(R.string.no_contacts));
        } else {
            if (isSubscribingToWhitePages()) {
                emptyListText.setText(R.string.no_white_pages_result);
            } else {
                emptyListText.setText(R.string.no_subscription);
            }
        }

        // onResume posts to swipeLayout, so it relies on onCreateView having run first, which the
        // fragment lifecycle ensures.
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.contactsSwipe);
        swipeLayout.setOnRefreshListener(this);

        dialFab = (FloatingActionButton) rootView.findViewById(R.id.dialFab);
        dialFab.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getListView needs the view from onCreateView, which is why the listeners are attached
        // here rather than in onCreate.
        setListClickListener(getListView());
        setListScrollListener(getListView());
    }

    /**
     * Set consumer contact transfer or open edit contact view.
     * @param listView ListView
     */
    protected void setListClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section header items match none of the branches below, so their number stays
                // null and the tap is ignored.
                ContactItem selectedItem = (ContactItem) parent.getItemAtPosition(position);
                String toBeCallNumber = null;

                if (selectedItem.getContactType() == ContactItem.END_USER) {
                    // Call end user to transfer or edit
                    final EndUser selectedContact = (EndUser) selectedItem.getContactObject();

                    // update phone contact details
                    if (contactType == Contacts.PHONE_CONTACTS) {
                        // Phone contact details are refreshed before the number is read, so the
                        // call or dialog sees current data.
                        Contacts.updatePhoneContactDetails(selectedContact, getActivity());
                    }
                    toBeCallNumber = selectedContact.getFullNumber();
                } else if (selectedItem.getContactType() == ContactItem.SERVICE_NUMBER) {
                    // Call service number contact to transfer
                    final ServiceNumber selectedContact = (ServiceNumber) selectedItem.getContactObject();
                    toBeCallNumber = selectedContact.getNumber();

                } else if (selectedItem.getContactType() == ContactItem.SEARCH_RESULT) {
                    // Call White Pages contact to transfer
                    final SearchResult selectedContact = (SearchResult) selectedItem.getContactObject();
                    toBeCallNumber = selectedContact.getNumber();

                }

                // Headers, unknown item types and contacts whose number getter returns null all
                // end here.
                if (toBeCallNumber == null) {
                    return;
                }

                // A direct transfer happens only in a transfer fragment whose
                // consulted_call_transfer resource is false; every other case, including a
                // transfer fragment with that flag set, opens the contact dialog.
                if (isTransferFragment && !getResources().getBoolean(R.bool.consulted_call_transfer)) {
                    // Cleared so that a number from an earlier tap is never transferred; it is set
                    // again only when a permission request is actually sent.
                    transferNumber = "";

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.CALL_PHONE);

                        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            // When Android asks for a rationale, no new request is sent; only a
                            // snackbar is shown and the tap does nothing more.
                            if (!shouldShowRequestPermissionRationale(
                                    Manifest.permission.CALL_PHONE)) {
                                transferNumber = toBeCallNumber;
                                requestPermissions(
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        PERMISSION_REQUEST_CALL);
                            } else if (getView() != null){
                                Snackbar.make(
                                        getView(),
                                        getString(R.string.error_unauthorized_action),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            transferCall(toBeCallNumber);
                        }
                    } else {
                        // Before Android M permissions are granted at install time, so the
                        // transfer goes ahead without a check.
                        transferCall(toBeCallNumber);
                    }
                } else {
                    createContactDialog(selectedItem);
                }
            }
        });
    }

    /**
     * Transfer call to given number
     * @param number number as String
     */
    private void transferCall(String number) {
        // Don't allow to make another transfer
        if (!Calls.TRANSFER_ON_GOING) {
            // While the static Calls.TRANSFER_ON_GOING flag is set, further transfers are dropped
            // silently; an exception while starting the request is logged and swallowed, so the
            // tap fails without a crash.
            try {
                new Calls(number, getActivity()).execute(619);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Be sure that top of view is visible before setting swipe container enabled.
     * @param listView ListView
     */
    private void setListScrollListener(final ListView listView) {
        // Pull-to-refresh is turned on only when the list is scrolled fully to the top, so a
        // downward swipe in the middle of the list scrolls instead of refreshing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Example: first visible item 0 with its top at 0 enables refresh; a top of -10 or a
            // first visible item of 2 disables it. An empty list has no children, so top is 0 and
            // refresh stays enabled.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // get position of the top view, 0 if view is not initialized
                int topValue = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();

                // enabled only if top of view is visible
                swipeLayout.setEnabled((firstVisibleItem == 0 && topValue >= 0));
            }
        });
    }

    /**
     * Create dialog from given contact item selected from the list
     * @param selectedContact contact item
     */
    private void createContactDialog(ContactItem selectedContact) {
        // The dialog gets this fragment as its target with CONTACT_FRAGMENT as request code, and
        // is shown under the tag "contact_dialog".
        FragmentManager fm = getFragmentManager();
        DialogFragment contactFragment = ContactDialogFragment.newInstance(selectedContact);
        contactFragment.setTargetFragment(ContactsListFragment.this, CONTACT_FRAGMENT);
        contactFragment.show(fm, "contact_dialog");
    }

    /**
     * Update contacts. Phone contacts are fetched only if fragment's contact type is
     * the phone contact type.
     */
    public void updateContacts() {
        // Only the phone and company branches fill the list here; the search branch fills it only
        // with a white pages subscription and otherwise leaves the list as it was.
        if (contactType == Contacts.PHONE_CONTACTS) {
            // update phone contacts in order to get current contacts only when
            // PhoneContact fragment is seen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(
                            Manifest.permission.READ_CONTACTS)) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_CONTACTS},
                                PERMISSION_REQUEST_CONTACT);
                    } else if (getView() != null){
                        Snackbar.make(
                                getView(),
                                getString(R.string.error_unauthorized_action),
                                Snackbar.LENGTH_LONG).show();
                    }

                    // Without permission the list is emptied and the empty text shown; a granted
                    // result fills it later in onRequestPermissionsResult.
                    updateCompanyContacts(new ArrayList<EndUser>());
                } else {
                    updateCompanyContacts(Contacts.getPhoneContacts(getActivity(), searchValue));
                }
            } else {
                updateCompanyContacts(Contacts.getPhoneContacts(getActivity(), searchValue));
            }
            // In the phone branch the lookup is synchronous, so the spinner can be stopped right
            // after the adapter is updated.
            assignListAdapter(getListView());
            swipeLayout.setRefreshing(false);
        } else if (contactType == Contacts.SEARCH_RESULTS) {
            if (isSubscribingToWhitePages()) {
                updateCompanyContactsWithWhitePagesResults(Whitepages.getResults());
                assignListAdapter(getListView());
                swipeLayout.setRefreshing(false);
            }
        } else {
            // The spinner is not stopped in this branch; onEvent clears it when the matching
            // completion events arrive.
            updateCompanyContacts(Contacts.getCompanyContacts(searchValue, getActivity()),
                    ServiceNumbers.getServiceNumbers(searchValue, getActivity()));
            assignListAdapter(getListView());
        }
    }

    /**
     * Assign list adapter to the fragment
     * @param view ListView
     */
    public void assignListAdapter(ListView view) {
        // Each ListView gets one ContactsAdapter; later calls pass the rebuilt list through
        // updateListItems instead of creating a new adapter, and the cast assumes no other adapter
        // type was set.
        if (view.getAdapter() == null) {
            Log.d(TAG, "Assign new list adapter.");
            view.setAdapter(new ContactsAdapter(getActivity(), contactItems));
        } else {
            ((ContactsAdapter) view.getAdapter()).updateListItems(contactItems);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Empty permission or result arrays, as when the request is interrupted, fall through and
        // change nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_CONTACT:
                if (permissions.length > 0 && grantResults.length > 0 ) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Same work as the granted path in updateContacts, done here because the
                        // permission was missing when that path ran.
                        updateCompanyContacts(
                                Contacts.getPhoneContacts(getActivity(), searchValue));
                        assignListAdapter(getListView());
                        swipeLayout.setRefreshing(false);
                    } else {
                        if (getView() != null){
                            Snackbar.make(
                                    getView(),
                                    getString(R.string.error_unauthorized_action),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case PERMISSION_REQUEST_CALL:
                if (permissions.length > 0 && grantResults.length > 0 ) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Uses the number saved when the tap triggered the request, since the
                        // tapped item is no longer at hand.
                        transferCall(transferNumber);
                        break;
                    } else {
                        if (getView() != null){
                            Snackbar.make(
                                    getView(),
                                    getString(R.string.error_unauthorized_action),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fragment is notified when event bus has completed task(s).
     * @param event MessageEvent
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        // Events are handled only while the fragment is attached to an activity, because the
        // handlers need it for lookups and resources.
        Log.d(TAG, "onTaskCompleted(" + event.getEvent() + ")");

        int eventCode = event.getEvent();
        if (getActivity() != null) {
            // These codes stop the spinner and rebuild the list, while the next group only
            // rebuilds it; codes not listed in any branch are ignored.
            if (
                    eventCode == 400 ||
                            eventCode == 405 ||
                            eventCode == 1002
                    ) {
                swipeLayout.setRefreshing(false);
                updateContacts();
            } else if (
                    eventCode == 203 ||
                            eventCode == 200 ||
                            eventCode == 204
                    ) {
                updateContacts();
            } else if (
                    eventCode == 604 ||
                    eventCode == 605
            ) {
                // For these two codes all calls are ended through CallUtil, and a transfer
                // fragment also closes its screen.
                CallUtil.getInstance(getActivity()).endAllCalls();

                if (isTransferFragment) {
                    SharedPreferences mPreferences =
                            PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // The flag is written with apply, which saves it in the background, just
                    // before the back press leaves the screen.
                    mPreferences.edit().putBoolean("transfer_activity_closed", true).apply();
                    getActivity().onBackPressed();
                }
            } else if (eventCode == 104) {
                swipeLayout.setRefreshing(false);
            } else if (eventCode == 1000) {
                updateContacts();
            } else if (eventCode == 0 || eventCode == 1) {
                swipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Refresh contacts.
     */
    @Override
    public void onRefresh() {
        // Each branch refreshes a different set of data, and every query it starts resets that
        // resource's timestamp, so the next onResume within the interval will not repeat the
        // query.
        if (contactType == Contacts.PHONE_CONTACTS) {
            // phone contacts
            Contacts.updatePhoneContacts(getActivity());

            // refresh service numbers
            new ServiceNumbers(getActivity()).execute(410);
            ServiceNumbers.LAST_UPDATED = new Date().getTime();
            // Rebuilds right away from the fresh phone contacts; the phone branch of
            // updateContacts also stops the spinner.
            updateContacts();
        } else if (contactType == Contacts.SEARCH_RESULTS) {
            if (isSubscribingToWhitePages()) {
                // The spinner stays on until a completion event clears it in onEvent.
                new Whitepages(searchValue, getActivity()).execute(1001);
            } else {
                // No search will run, so nothing else would stop the spinner started by the swipe.
                swipeLayout.setRefreshing(false);
            }
        } else {
            // company contacts
            new Contacts(null, getActivity()).execute(408);
            Contacts.LAST_UPDATED = new Date().getTime();

            // service numbers
            new ServiceNumbers(getActivity()).execute(410);
            ServiceNumbers.LAST_UPDATED = new Date().getTime();

            // absence entries
            new AbsenceEntries(null, getActivity()).execute(208);
            AbsenceEntries.LAST_UPDATED = new Date().getTime();
        }
    }

    /**
     * Update White Pages contact item list with given articles.
     * @param searchResults searchResults as [{{@link SearchResult}}, {{@link SearchResult}}, ..., {{@link SearchResult}}]
     */
    private void updateCompanyContactsWithWhitePagesResults(List<SearchResult> searchResults) {
        // The empty text is shown first and hidden only if at least one result is added;
        // searchResults must not be null.
        contactItems.clear();
        emptyListText.setVisibility(View.VISIBLE);

        for (SearchResult searchResult : searchResults) {
            contactItems.add(new ContactItem(ContactItem.SEARCH_RESULT, searchResult));
        }

        if (contactItems.size() > 0) {
            emptyListText.setVisibility(View.GONE);
        }
    }

    /**
     * Update company contacts/phone contacts as contact item list with given
     * company/phone contact list.
     * @param companyContacts EndUser as [{{@link EndUser}}, {{@link EndUser}}, ..., {{@link EndUser}}]
     */
    private void updateCompanyContacts(List<EndUser> companyContacts) {
        // A null service number list makes the two-argument version skip the service number
        // section completely.
        updateCompanyContacts(companyContacts, null);
    }

    /**
     * Update company contacts/service numbers/phone contacts as contact item list with given
     * company/phone contact and service number list.
     * @param companyContacts EndUser as [{{@link EndUser}}, {{@link EndUser}}, ..., {{@link EndUser}}]
     * @param serviceNumbers ServiceNumber as [{{@link ServiceNumber}}, {{@link ServiceNumber}}, ..., {{@link ServiceNumber}}]
     */
    private void updateCompanyContacts(List<EndUser> companyContacts, List<ServiceNumber> serviceNumbers) {
        // Order is end users with a login, then contacts without one, then service numbers;
        // section headers are added only for company contacts. Example: A with a login, B without,
        // and allowed number S give [end-user header, A, external header, B, service header, S].
        contactItems.clear();
        emptyListText.setVisibility(View.VISIBLE);

        List<EndUser> endUserContacts = new ArrayList<EndUser>();
        List<EndUser> externalContacts = new ArrayList<EndUser>();
        ContactItem contactItem;

        // Company contacts are split by whether getLogin returns null; other types keep the
        // incoming order without headers.
        if (companyContacts != null && companyContacts.size() > 0) {
            // set company contacts as contact items
            if (contactType == Contacts.COMPANY_CONTACTS) {
                // if end user contact fragment separate into contact and external
                for (EndUser contact : companyContacts) {
                    if (contact.getLogin() != null) {
                        endUserContacts.add(contact);
                    } else {
                        externalContacts.add(contact);
                    }
                }

                // add user contacts
                if (endUserContacts.size() > 0) {
                    contactItem = new ContactItem(ContactItem.SECTION_ITEM,
                            getString(R.string.contact_list_end_user_section_title));
                    contactItems.add(contactItem);

                    for (EndUser contact : endUserContacts) {
                        contactItem = new ContactItem(ContactItem.END_USER, contact);
                        contactItems.add(contactItem);
                    }
                }

                // add external contacts
                if (externalContacts.size() > 0) {
                    contactItem = new ContactItem(ContactItem.SECTION_ITEM,
                            getString(R.string.contact_list_external_numbers_section_title));
                    contactItems.add(contactItem);

                    for (EndUser contact : externalContacts) {
                        contactItem = new ContactItem(ContactItem.END_USER, contact);
                        contactItems.add(contactItem);
                    }
                }
            } else {
                for (EndUser contact : companyContacts) {
                    contactItem = new ContactItem(ContactItem.END_USER, contact);
                    contactItems.add(contactItem);
                }
            }
        }

        // set service numbers as contact items
        if (serviceNumbers != null && serviceNumbers.size() > 0) {
            List<ContactItem> extraList = new ArrayList<ContactItem>();
            // patterns that should be shown in the list
            List<String> allowedDirectoryPatterns = Arrays.asList(getResources().getStringArray(R.array.allowed_directory_patterns));

            for (ServiceNumber serviceNumber : serviceNumbers) {
                // An empty allowed_directory_patterns array lets every service number through;
                // otherwise a number is shown only if its pattern equals one entry exactly.
                if (allowedDirectoryPatterns.size() < 1 ||
                        allowedDirectoryPatterns.contains(serviceNumber.getPattern())) {
                    contactItem = new ContactItem(ContactItem.SERVICE_NUMBER, serviceNumber);
                    extraList.add(contactItem);
                }
            }

            // Set service number section identifier
            if (contactType == Contacts.COMPANY_CONTACTS && extraList.size() > 0) {
                contactItem = new ContactItem(ContactItem.SECTION_ITEM,
                        getString(R.string.contact_list_service_number_section_title));
                contactItems.add(contactItem);
            }

            contactItems.addAll(extraList);
        }

        // The empty text stays visible only when no item, header or entry, was added.
        if (contactItems.size() > 0) {
            emptyListText.setVisibility(View.GONE);
        }
    }

    /**
     * Check if this account is subscribing white pages service
     * @return true if White Pages service is available
     */
    private boolean isSubscribingToWhitePages() {
        // True only for a search results fragment whose product lookup from Authentication has a
        // non-null entry for key 3100.
        return contactType == Contacts.SEARCH_RESULTS
                && Authentication.getProducts().get(3100) != null ;
    }

    /**
     * Required by View.OnClickListener; clicks on the dial button end here without any action.
     */
    @Override
    public void onClick(View v) {
    }

}
