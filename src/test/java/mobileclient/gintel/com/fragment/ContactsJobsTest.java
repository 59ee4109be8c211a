/*
 * Robolectric tests for the contacts tab of the main screen, built on ClientTabTestBase's open,
 * tab, rows, position and click helpers. The company-list test waits until the list has loaded,
 * joins the rows with "|" and matches them against one pattern, then types a search term and
 * expects the list to narrow. The phone-contacts test registers PhoneBook under the contacts
 * authority and grants READ_CONTACTS before it logs in, so the address-book option reads from
 * PhoneBook. PhoneBook's static handedOut list is the one piece of state the test and the provider
 * share. The white-pages test expects the option to be visible for one account and GONE for the
 * other.
 */
package mobileclient.gintel.com.fragment;

import static mobileclient.gintel.com.Screens.contactList;
import static mobileclient.gintel.com.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobileclient.gintel.com.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest extends ClientTabTestBase {

    /** The phone's address book with one contact, no e-mail and no address; it keeps the cursors it hands out. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so the test can read it without holding the provider instance that Robolectric
         * creates; a CopyOnWriteArrayList lets the test stream over it while queries keep adding
         * to it.
         */
        static final List<Cursor> handedOut = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets a cursor with these four Phone columns, whatever its uri,
            // projection or selection. Only the Phone CONTENT_URI query gets a row, so any other
            // lookup sees an empty cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{"7", "Mum", "4791111111", null});
            }
            // Each cursor is recorded before it is returned, so the test can later check that each
            // one was closed.
            handedOut.add(cursor);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void companyListHasSectionsAndSearchNarrowsIt() throws Exception {
        open("alice", "alice123");
        ContactsFragment contacts = tab(ContactsFragment.class);
        ListView list = contactList(contacts);
        // Waits for entries from the last two sections, so the list is complete before it is
        // joined.
        waitUntil(() -> position(list, "Supplier AS") >= 0 && position(list, "Support") >= 0);

        String shown = String.join("|", rows(list));
        // The pattern fixes the order of the three section headers and which header each entry
        // falls under. Each ".*" lets other rows sit in between.
        assertTrue(shown, shown.matches("Colleagues\\|.*Carol Christensen.*\\|External numbers\\|.*Supplier AS.*"
                + "\\|Service numbers\\|.*Sales.*\\|.*Support.*"));

        contacts.searchField.setText("carol");
        ListView found = contactList(contacts);
        // Two rows are one header and the one match, so sections with no matching entry drop their
        // headers.
        waitUntil(() -> rows(found).size() == 2);
        assertEquals("Colleagues", rows(found).get(0));
        assertTrue(rows(found).get(1).contains("Carol Christensen"));
    }

    @Test
    public void phoneContactsComeFromTheAddressBook() throws Exception {
        // Both the provider and the permission are in place before the account is opened and the
        // tab is created.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        open("bob", "bob123");
        ContactsFragment contacts = tab(ContactsFragment.class);

        ((RadioButton) contacts.getView().findViewById(R.id.phoneContacts)).setChecked(true);
        ListView list = contactList(contacts);
        // One row, because only the Phone CONTENT_URI query gets a row from PhoneBook.
        waitUntil(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("Mum"));

        // her details and picture are read from the address book, and every cursor is closed
        PhoneBook.handedOut.clear();
        click(list, "Mum");
        // The check asks for at least three cursors rather than exactly three. The size check also
        // matters because allMatch on an empty list is true and would pass before any query ran.
        waitUntil(() -> PhoneBook.handedOut.size() >= 3 && PhoneBook.handedOut.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void whitePagesSearchNeedsItsProduct() throws Exception {
        open("alice", "alice123");
        ContactsFragment contacts = tab(ContactsFragment.class);
        RadioButton whitePages = (RadioButton) contacts.getView().findViewById(R.id.whitePages);
        assertTrue(whitePages.isShown());

        whitePages.setChecked(true);
        contacts.searchField.setText("Hansen");
        ListView list = contactList(contacts);
        // Three rows, of which the next line requires two to be the named matches.
        waitUntil(() -> rows(list).size() == 3);
        assertTrue(rows(list).toString(), position(list, "Kari Hansen") >= 0 && position(list, "Per Hansen") >= 0);
        // Logs out before the second account opens, so its main screen is built from scratch.
        logout();

        open("bob", "bob123");
        // For an account without white pages the button is removed from the layout (GONE), not
        // just left unchecked.
        assertEquals(View.GONE, tab(ContactsFragment.class).getView().findViewById(R.id.whitePages).getVisibility());
    }
}
