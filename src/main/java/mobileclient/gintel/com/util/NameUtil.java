package mobileclient.gintel.com.util;

import android.content.Context;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.model.whitepages.SearchResult;
import mobileclient.gintel.com.request.Contacts;

public class NameUtil {

    /**
     * "first last", leaving out a missing part.
     */
    public static String formatNameForDisplay(String firstName, String lastName) {
        String name = isBlank(firstName) ? "" : firstName.trim();
        if (!isBlank(lastName)) name = name.equals("") ? lastName.trim() : name + " " + lastName.trim();
        return name;
    }

    public static String formatNameForDisplay(EndUser endUser) {
        if (endUser == null) return "";
        return formatNameForDisplay(endUser.getFirstName(), endUser.getLastName());
    }

    /**
     * The White Pages name, or the fallback when it has none.
     */
    public static String formatNameForDisplay(SearchResult result, String fallback) {
        String name = result == null ? "" : formatNameForDisplay(result.getFirstName(), result.getLastName());
        return name.equals("") ? fallback : name;
    }

    /**
     * Name of the company or phone contact with this number, "" when none is known.
     */
    public static String getContactName(String number, Context context) {
        EndUser endUser = Contacts.getOnlineContactUsingFullNumber(number);
        if (endUser == null && context != null)
            endUser = Contacts.getPhoneContactUsingFullNumber(NumberUtil.formatNumberForDatabase(number, context.getString(R.string.COUNTRY_CODE), false), context);
        return formatNameForDisplay(endUser);
    }

    /**
     * Name of the company contact with this login, "" when none is known.
     */
    public static String getContactNameUsingLogin(String login) {
        return formatNameForDisplay(Contacts.getOnlineContactUsingLogin(login));
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().equals("") || s.equals("null");
    }
}
