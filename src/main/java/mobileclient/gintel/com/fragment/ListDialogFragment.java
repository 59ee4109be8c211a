/*
 * Builds a one-tap choice dialog of company contacts or service numbers, fetched with the filter
 * given to newInstance. The picked object goes to the listener set by setOnNumberSelectedListener.
 * All settings travel in the arguments Bundle, but the listener does not, so after the fragment is
 * recreated a tap does nothing until a listener is set again. onCreateDialog fills entries and the
 * label array in the same order, so the index the dialog reports maps straight back to the object.
 */
package mobileclient.gintel.com.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import mobileclient.gintel.com.request.Configurations;
import mobileclient.gintel.com.request.Contacts;
import mobileclient.gintel.com.request.ServiceNumbers;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NumberUtil;

/**
 * Lets the user pick a company contact (EntryType.Contacts) or, for any other type, a service
 * number whose pattern is allowed (an empty pattern list allows all). The pick goes to the
 * listener, which is held only in a field.
 */
public class ListDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_ENTRY_TYPE = "entry_type";
    private static final String ARG_FILTER = "filter";
    private static final String ARG_PATTERNS = "allowed_patterns";

    /**
     * This is not saved with the fragment state; while it is null, a tap only closes the dialog.
     */
    private OnNumberSelectedListener mListener;
    /**
     * Holds EndUser or ServiceNumber objects in display order, so position i here matches label i
     * in the dialog.
     */
    private List<Object> entries = new ArrayList<Object>();

    public interface OnNumberSelectedListener {
        void onNumberSelected(EndUser endUser);

        void onNumberSelected(ServiceNumber serviceNumber);
    }

    /**
     * allowedPatterns is read only for types other than Contacts, where Arrays.asList wraps it, so
     * there it must be an array, possibly empty. cancelable is applied straight to the fragment
     * and is not stored in the Bundle.
     */
    public static ListDialogFragment newInstance(String title, Configurations.EntryType entryType, String filter,
                                                 String[] allowedPatterns, boolean cancelable) {
        ListDialogFragment fragment = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_ENTRY_TYPE, entryType);
        args.putString(ARG_FILTER, filter);
        args.putStringArray(ARG_PATTERNS, allowedPatterns);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setOnNumberSelectedListener(OnNumberSelectedListener listener) {
        mListener = listener;
    }

    /**
     * A commit after the activity has saved its state throws; the dialog is then not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Adding this fragment under the tag is what shows it; commit is asynchronous, so the
            // dialog appears once the manager runs the transaction.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String filter = getArguments().getString(ARG_FILTER);
        String countryCode = getString(R.string.COUNTRY_CODE);
        List<String> labels = new ArrayList<String>();

        if (getArguments().getSerializable(ARG_ENTRY_TYPE) == Configurations.EntryType.Contacts) {
            for (EndUser endUser : Contacts.getCompanyContacts(filter, getActivity())) {
                entries.add(endUser);
                // Each label has two lines: the display name, then the number formatted with the
                // app's country code.
                labels.add(NameUtil.formatNameForDisplay(endUser) + "\n"
                        + NumberUtil.formatNumberForDisplay(endUser.getFullNumber(), countryCode, true));
            }
        } else {
            List<String> allowedPatterns = Arrays.asList(getArguments().getStringArray(ARG_PATTERNS));
            for (ServiceNumber serviceNumber : ServiceNumbers.getServiceNumbers(filter, getActivity())) {
                // Example: with patterns {A}, a number whose pattern is B is skipped and gets
                // neither an entry nor a label, which keeps both lists aligned.
                if (allowedPatterns.size() < 1 || allowedPatterns.contains(serviceNumber.getPattern())) {
                    entries.add(serviceNumber);
                    labels.add(serviceNumber.getName() + "\n"
                            + NumberUtil.formatNumberForDisplay(serviceNumber.getNumber(), countryCode, true));
                }
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener == null)
                            return;
                        // which is the label index, and it is valid for entries because both lists
                        // were filled together.
                        Object entry = entries.get(which);
                        // The runtime type picks which listener overload runs; any entry that is
                        // not an EndUser is cast to ServiceNumber.
                        if (entry instanceof EndUser)
                            mListener.onNumberSelected((EndUser) entry);
                        else
                            mListener.onNumberSelected((ServiceNumber) entry);
                    }
                })
                .create();
    }
}
