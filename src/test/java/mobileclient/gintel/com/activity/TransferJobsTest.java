/*
 * Tests transferring a call from alice's account through the transfer screen. setUp starts a fresh
 * StubServer, clears the stored user, logs alice in and grants the phone and contacts permissions.
 * A call is rung at alice through server.ringUser. The transfer screen is opened either by the
 * main screen's own start or directly through Screens.setting(R.id.btnTransfer). A contact row is
 * then tapped, found by its login. Results are read from the server state: alice's calls, the call
 * ringing at bob, and alice's call log.
 */
package mobileclient.gintel.com.activity;

import static mobileclient.gintel.com.Screens.contactList;
import static mobileclient.gintel.com.Screens.findText;
import static mobileclient.gintel.com.TestSupport.callsOf;
import static mobileclient.gintel.com.TestSupport.ringingCaller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.fragment.ContactsFragment;
import mobileclient.gintel.com.model.directory.ContactItem;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.request.Calls;
import stubs.server.StubServer;

/** Transfer of alice's answered call from the main screen's transfer screen (Calls 623, 619). */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

    private StubServer server;
    private Context context;
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        // Prefs are cleared before the login, so nothing an earlier test stored about a user
        // carries over.
        TestSupport.clearPrefs(context);
        TestSupport.login(context, "alice", "alice123");
        // The permissions are granted before any screen starts, so the screens find them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    @Test
    public void answeredCallTransferredToContact() {
        // The call rings before the main screen starts, so the screen's call check finds it when
        // it starts.
        server.ringUser("alice", "+4798765432", 3);
        ClientTabActivity main = screens.start(ClientTabActivity.class, null);
        // The main screen opens the transfer screen on its own. The wait holds until that start is
        // queued.
        TestSupport.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ClientFragmentActivity screen = screens.open(main);
        // The extra uses the same app_setting key and value that Screens.setting builds for a
        // transfer screen opened directly.
        assertEquals(R.id.btnTransfer, screen.getIntent().getIntExtra("app_setting", 0));

        tapContact(screen, "bob");
        TestSupport.waitUntil(screen::isFinishing);

        // After the transfer, alice holds no call, bob is rung by the original caller, and alice's
        // newest call log entry has that number as its peer.
        assertEquals(0, callsOf(server, "alice"));
        assertEquals("+4798765432", ringingCaller(server, "bob"));
        JsonArray log = TestSupport.user(server, "alice").getAsJsonObject("lists").getAsJsonArray("callLog");
        assertEquals("+4798765432", log.get(log.size() - 1).getAsJsonObject().get("peerNumber").getAsString());

        // back on the main screen this resume skips the call check once
        screens.controller(main).resume();
        // The default is true, so this needs the flag stored and set to false by this resume.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transfer_activity_closed", true));
        // No new start means the resume did not open the transfer screen again.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void transferToSelfOrWithoutAnsweredCallRefusedThenTransferWorks() throws Exception {
        // Calls 623 runs while alice has no call, so the screen opened next has no answered call
        // to transfer.
        new Calls(context).execute(623).get();
        ClientFragmentActivity screen = screens.start(ClientFragmentActivity.class, Screens.setting(R.id.btnTransfer));

        tapContact(screen, "alice");
        TestSupport.waitUntil(() -> findText(screen.getWindow().getDecorView(),
                context.getString(R.string.cannot_transfer_call_to_self)) != null);
        // bob is a valid target, but with no answered call the transfer fails and the screen stays
        // open.
        tapContact(screen, "bob");
        TestSupport.waitUntil(() -> findText(screen.getWindow().getDecorView(),
                context.getString(R.string.call_transfer_failed)) != null);
        assertFalse(screen.isFinishing());

        server.ringUser("alice", "+4798765432", 3);
        // Calls 623 runs again so the app knows about the new call before the third tap.
        new Calls(context).execute(623).get();
        tapContact(screen, "bob");
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals("+4798765432", ringingCaller(server, "bob"));
    }

    /** Waits for the transfer list to show the contact, then taps it. */
    private static void tapContact(ClientFragmentActivity screen, String login) {
        ListView list = contactList((ContactsFragment) Screens.shown(screen));
        // The list fills in the background. The position is looked up again for the click, because
        // rows can change while the wait runs.
        TestSupport.waitUntil(() -> position(list, login) >= 0);
        Screens.clickRow(list, position(list, login));
    }

    private static int position(ListView listView, String login) {
        // Before the list has an adapter there are no rows, which counts as not found.
        if (listView.getAdapter() == null) return -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            ContactItem item = (ContactItem) listView.getAdapter().getItem(i);
            // Only items of contact type 0 are read as EndUser. Other rows are skipped, so the
            // cast applies only to them.
            if (item.getContactType() == 0 && login.equals(((EndUser) item.getContactObject()).getLogin())) return i;
        }
        return -1;
    }
}
