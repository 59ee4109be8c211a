/*
 * Lets the user pick a contact source and type a search, and keeps a child list fragment in step
 * with both. Every text edit and every radio change calls showContactList, which replaces whatever
 * sits in contactListContainer with a fresh ContactsListFragment built from the transfer flag,
 * contactType and the current search text. The transfer flag is read from the arguments in
 * onCreate, so it is set before onCreateView first builds a list.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.Contacts;

/**
 * Contacts tab and transfer screen: a search field and a choice of company contacts (type 2),
 * phone contacts (type 1) and, with product 3100, White Pages (type 5). The list itself is a
 * child ContactsListFragment, created again whenever the search or the type changes.
 */
public class ContactsFragment extends Fragment implements TextWatcher, RadioGroup.OnCheckedChangeListener {

    EditText searchField;
    RadioGroup contactTypes;
    boolean isTransferFragment;
    /**
     * Changed only in onCheckedChanged; this default matches the fallback branch there.
     */
    int contactType = Contacts.COMPANY_CONTACTS;

    public static ContactsFragment newInstance(boolean isTransferFragment) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the framework hands back when it recreates the
        // fragment.
        args.putBoolean("is_transfer_fragment", isTransferFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isTransferFragment = getArguments().getBoolean("is_transfer_fragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        searchField = (EditText) rootView.findViewById(R.id.searchField);
        contactTypes = (RadioGroup) rootView.findViewById(R.id.contactTypes);

        // With no entry for that product, get returns null and the button keeps the visibility its
        // layout gives it.
        if (Authentication.getProducts().get(3100) != null) {
            rootView.findViewById(R.id.whitePages).setVisibility(View.VISIBLE);
        }

        searchField.addTextChangedListener(this);
        contactTypes.setOnCheckedChangeListener(this);

        // A restored child list is kept; only a first start creates one.
        if (savedInstanceState == null) {
            showContactList();
        }
        return rootView;
    }

    private void showContactList() {
        // replace removes the previous list, so the container holds one list at a time; commit
        // only schedules the transaction.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.contactListContainer, ContactsListFragment.newInstance(
                        isTransferFragment, contactType, searchField.getText().toString()))
                .commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, including -1 when the group is cleared, selects company contacts.
        if (checkedId == R.id.phoneContacts) {
            contactType = Contacts.PHONE_CONTACTS;
        } else if (checkedId == R.id.whitePages) {
            contactType = Contacts.SEARCH_RESULTS;
        } else {
            contactType = Contacts.COMPANY_CONTACTS;
        }
        showContactList();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so typing three letters builds three lists in turn.
        showContactList();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
