package mobileclient.gintel.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.fragment.ContactsListFragment;
import mobileclient.gintel.com.model.directory.ContactItem;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.request.Calls;
import stubs.server.StubServer;

/** Transfer of alice's answered call from the main screen's transfer screen (Calls 623, 619). */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        TestSupport.clearPrefs(context);
        TestSupport.login(context, "alice", "alice123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answeredCallTransferredToContact() {
        server.ringUser("alice", "+4798765432", 3);
        ActivityController<ClientTabActivity> main = Robolectric.buildActivity(ClientTabActivity.class).setup();
        TestSupport.waitUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent transfer = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(R.id.btnTransfer, transfer.getIntExtra("app_setting", 0));
        main.pause();

        ClientFragmentActivity screen = Robolectric.buildActivity(ClientFragmentActivity.class, transfer).setup().get();
        tapContact(screen, "bob");
        TestSupport.waitUntil(screen::isFinishing);

        assertEquals(0, callsOf("alice"));
        assertEquals("+4798765432", ringingCaller("bob"));
        JsonArray log = user("alice").getAsJsonObject("lists").getAsJsonArray("callLog");
        assertEquals("+4798765432", log.get(log.size() - 1).getAsJsonObject().get("peerNumber").getAsString());

        // back on the main screen this resume skips the call check once
        main.resume();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transfer_activity_closed", true));
        assertNull(shadowOf(main.get()).peekNextStartedActivity());
    }

    @Test
    public void transferToSelfOrWithoutAnsweredCallRefusedThenTransferWorks() throws Exception {
        new Calls(context).execute(623).get();
        Intent transfer = new Intent(context, ClientFragmentActivity.class).putExtra("app_setting", R.id.btnTransfer);
        ClientFragmentActivity screen = Robolectric.buildActivity(ClientFragmentActivity.class, transfer).setup().get();

        tapContact(screen, "alice");
        TestSupport.waitUntil(() -> shows(screen.getWindow().getDecorView(), context.getString(R.string.cannot_transfer_call_to_self)));
        tapContact(screen, "bob");
        TestSupport.waitUntil(() -> shows(screen.getWindow().getDecorView(), context.getString(R.string.call_transfer_failed)));
        assertFalse(screen.isFinishing());

        server.ringUser("alice", "+4798765432", 3);
        new Calls(context).execute(623).get();
        tapContact(screen, "bob");
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals("+4798765432", ringingCaller("bob"));
    }

    /** Waits for the transfer list to show the contact, then taps it. */
    private void tapContact(FragmentActivity screen, String login) {
        TestSupport.waitUntil(() -> position(list(screen), login) >= 0);
        ListView listView = list(screen);
        int position = position(listView, login);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    private static ListView list(FragmentActivity screen) {
        return find(screen.getSupportFragmentManager().getFragments());
    }

    private static ListView find(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof ContactsListFragment && fragment.getView() != null) {
                return ((ContactsListFragment) fragment).getListView();
            }
            ListView inner = find(fragment.getChildFragmentManager().getFragments());
            if (inner != null) return inner;
        }
        return null;
    }

    private static int position(ListView listView, String login) {
        if (listView == null || listView.getAdapter() == null) return -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            ContactItem item = (ContactItem) listView.getAdapter().getItem(i);
            if (item.getContactType() == 0 && login.equals(((EndUser) item.getContactObject()).getLogin())) return i;
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private JsonObject user(String login) {
        return server.state().getAsJsonObject("users").getAsJsonObject(login);
    }

    private int callsOf(String login) {
        int count = 0;
        for (JsonElement e : server.state().getAsJsonArray("calls")) {
            count += e.getAsJsonObject().get("owner").getAsString().equals(login) ? 1 : 0;
        }
        return count;
    }

    private String ringingCaller(String login) {
        for (JsonElement e : server.state().getAsJsonArray("calls")) {
            JsonObject call = e.getAsJsonObject();
            if (call.get("owner").getAsString().equals(login) && call.get("state").getAsInt() == 2) {
                return call.get("callingNumber").getAsString();
            }
        }
        return null;
    }
}
