/*
 * Drives the absence tab of the real tab activity as alice against a local test server. It checks
 * the stored absences on the server, the contacts list and the cached contact data. One test sets
 * an absence with a chosen end time and ends it. The other logs in as carol, who already has a
 * meeting absence, and follows the settings button to the reason's settings screen. currentAbsence
 * finds alice's active absence by comparing its time window with the wall clock.
 */
package mobileclient.gintel.com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientTabActivity;
import mobileclient.gintel.com.model.directory.ContactItem;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.request.AbsenceEntries;
import mobileclient.gintel.com.request.Contacts;
import stubs.server.StubServer;

/** The absence tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AbsenceJobsTest {

    /**
     * Alice's full number, used to find her own contact in the cached contacts and in the contacts
     * list.
     */
    private static final String ALICE = "4721000101";

    private StubServer server;
    private Application app;
    private JobScreens screens;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        screens = new JobScreens();
        TestSupport.login(app, "alice", "alice123");
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    @Test
    public void setAnAbsenceUntilAChosenTimeThenEndIt() {
        ClientTabActivity tabs = screens.tabs();
        AbsenceFragment absence = screens.tab(tabs, AbsenceFragment.class);
        // Both the four absence reasons and alice's own contact must be loaded, because the
        // absence text and the contact row depend on them.
        TestSupport.waitUntil(() -> absence.reasons.size() == 4
                && Contacts.getOnlineContactUsingFullNumber(ALICE) != null);
        assertEquals("Available", absence.absenceInfo.getText().toString());
        assertEquals(View.GONE, absence.btnEndAbsence.getVisibility());

        // The second spinner entry is Lunch, which the server stores as reasonId 2.
        absence.absenceReasons.setSelection(1);
        absence.absenceEndTime.performClick();
        // Gives the click time to open the time picker dialog before it is fetched.
        TestSupport.settle(100);
        Calendar end = Calendar.getInstance();
        // The end time is two hours from now; only hour and minute are passed to the picker, and
        // the fragment builds its endTime from them.
        end.add(Calendar.HOUR_OF_DAY, 2);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        absence.btnSetAbsence.performClick();

        TestSupport.waitUntil(() -> absence.absenceInfo.getText().toString().startsWith("Lunch("));
        assertEquals(View.VISIBLE, absence.absence.getVisibility());
        JsonObject current = currentAbsence();
        assertEquals(2, current.get("reasonId").getAsInt());
        // The server's endTime in milliseconds must equal the fragment's own endTime, so no
        // rounding happens on the way.
        assertEquals(absence.endTime.getTime(), current.get("endTime").getAsLong());
        // The contacts list shows the user's absence from the contact's absence id
        EndUser me = Contacts.getOnlineContactUsingFullNumber(ALICE);
        // After the set, the cached contact carries the id of the new absence entry, and that id
        // drives the absence marker in the contacts row.
        assertEquals(current.get("id").getAsInt(), (int) me.getAbsenceId());
        assertEquals(View.VISIBLE, myContactRow(tabs).findViewById(R.id.absence).getVisibility());

        absence.btnEndAbsence.performClick();
        TestSupport.waitUntil(() -> "Available".equals(absence.absenceInfo.getText().toString()));
        assertNull(currentAbsence());
        assertNull(AbsenceEntries.getCurrentAbsenceEntry());
        // Ending the absence sets the contact's absence id to -1 and removes the current absence
        // entry, and the server no longer has an active one.
        assertEquals(-1, (int) me.getAbsenceId());
        assertEquals(View.GONE, myContactRow(tabs).findViewById(R.id.absence).getVisibility());
    }

    /**
     * Builds a fresh view for alice's row in the contacts tab, so it shows the current adapter
     * data and not a recycled view.
     */
    private View myContactRow(ClientTabActivity tabs) {
        ListView list = Screens.contactList(screens.tab(tabs, ContactsFragment.class));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ContactItem item = (ContactItem) list.getAdapter().getItem(i);
            // Only contact type 0 entries hold an EndUser; other types are skipped before the
            // cast.
            if (item.getContactType() == 0 && ALICE.equals(((EndUser) item.getContactObject()).getFullNumber())) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("not listed");
    }

    @Test
    public void settingsButtonOpensTheCurrentReasonsSettings() throws Exception {
        // A second login switches the session from alice to carol before the tab screen opens.
        TestSupport.login(app, "carol", "carol123");
        ClientTabActivity tabs = screens.tabs();
        AbsenceFragment absence = screens.tab(tabs, AbsenceFragment.class);
        TestSupport.waitUntil(() -> absence.absenceInfo.getText().toString().startsWith("Meeting("));

        absence.btnAbsenceSettings.performClick();
        // peek leaves the intent queued, so screens.open can still start the settings activity
        // from it.
        Intent intent = org.robolectric.Shadows.shadowOf(tabs).peekNextStartedActivity();
        assertEquals(R.id.absenceProfile, intent.getIntExtra("app_setting", 0));
        // The intent names the absenceProfile row and carol's current reason id, 1.
        assertEquals(1, intent.getIntExtra("absence_reason", 0));
        assertTrue(JobScreens.shown(screens.open(tabs)) instanceof AbsenceSettingsFragment);
    }

    private JsonObject currentAbsence() {
        // An absence counts as current when startTime <= now < endTime, so an entry ending exactly
        // now is no longer current; the first match is returned, otherwise null.
        long now = System.currentTimeMillis();
        for (JsonElement e : server.state().getAsJsonArray("absences")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("login").getAsString().equals("alice") && a.get("startTime").getAsLong() <= now
                    && now < a.get("endTime").getAsLong()) {
                return a;
            }
        }
        return null;
    }
}
