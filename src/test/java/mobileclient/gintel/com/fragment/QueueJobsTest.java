/*
 * Tests the queues tab and a queue's agents screen against StubServer. setUp starts the server,
 * logs in, opens the main screen through JobScreens and waits until the fragment holds three
 * skills, so each test starts from a loaded list. The tests act through the fragment's widgets,
 * then poll the server's stored user JSON (through agentStatus and deactivated) to confirm that
 * the change reached it. They then poll a freshly built row or label to see the change shown
 * again. tearDown closes the screens before it stops the server.
 */
package mobileclient.gintel.com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.activity.ClientTabActivity;
import stubs.server.StubServer;

/** The queues tab and a queue's agents against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QueueJobsTest {

    /**
     * JUnit makes a new instance for each test, so these fields are set again by each setUp and
     * are shared only within one test.
     */
    private StubServer server;
    private JobScreens screens;
    private QueuesFragment queues;
    private ClientTabActivity tabs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        screens = new JobScreens();
        TestSupport.login(app, "alice", "alice123");
        tabs = screens.tabs();
        // tabs() has already settled for 100 ms, which gives the pager time to create the
        // fragment.
        queues = screens.tab(tabs, QueuesFragment.class);
        // Sorted by name: Sales Export (off), Sales Norway, Support
        TestSupport.waitUntil(() -> queues.skills.size() == 3);
    }

    @After
    public void tearDown() {
        // The reverse of setUp's order: screens first, then the server.
        screens.closeAll();
        server.stop();
    }

    @Test
    public void logInAndOutAsAgent() {
        // A freshly logged-in account starts logged off as an agent.
        assertFalse(queues.chkAgentLoggedOn.isChecked());
        assertEquals("Logged off", queues.agentStatus.getText().toString());

        queues.chkAgentLoggedOn.performClick();
        TestSupport.waitUntil(() -> "Logged on".equals(queues.agentStatus.getText().toString()));
        // The server stores a positive status while the agent is logged on and 0 once logged off.
        assertTrue(agentStatus() > 0);

        queues.chkAgentLoggedOn.performClick();
        TestSupport.waitUntil(() -> "Logged off".equals(queues.agentStatus.getText().toString()));
        assertEquals(0, agentStatus());
    }

    @Test
    public void switchAQueueOffAndOn() {
        // Given the sort order in setUp, position 1 is the second queue, one that starts switched
        // on; position 0 is already off.
        SwitchCompat active = row(1).findViewById(R.id.chkQueueActive);
        assertTrue(active.isChecked());

        active.performClick();
        // Waits on the server first, then on a newly built row. The clicked view is not checked
        // again, because row() inflates a fresh view from the adapter's current data each time.
        TestSupport.waitUntil(() -> deactivated("Sales Norway"));
        TestSupport.waitUntil(() -> !((SwitchCompat) row(1).findViewById(R.id.chkQueueActive)).isChecked());
        // Only the clicked queue changes on the server.
        assertFalse(deactivated("Support"));

        // Clicks a newly built row's switch, not the earlier variable, because that view came from
        // the adapter's state before the update.
        row(1).findViewById(R.id.chkQueueActive).performClick();
        TestSupport.waitUntil(() -> !deactivated("Sales Norway"));
        TestSupport.waitUntil(() -> ((SwitchCompat) row(1).findViewById(R.id.chkQueueActive)).isChecked());
    }

    @Test
    public void seeAQueuesAgents() {
        row(1).findViewById(R.id.btnQueueAgents).performClick();
        // screens.open takes the activity that the click started from tabs and settles it for 100
        // ms.
        ClientFragmentActivity screen = screens.open(tabs);
        QueueAgentsFragment agents = (QueueAgentsFragment) JobScreens.shown(screen);
        // The row's service number and queue id are carried over to the agents screen.
        assertEquals("4721000200", agents.serviceNumber);
        assertEquals(1, agents.queueCid);

        // alice and bob both serve Sales Norway
        TestSupport.waitUntil(() -> agents.queueAgents.size() == 2);
        ListAdapter adapter = agents.queueAgentsAdapter;
        // A null convertView and parent make the adapter inflate a new row, so its fields can be
        // read without a laid-out list.
        View first = adapter.getView(0, null, null);
        // Each row joins the agent's name and formatted number with " - ".
        assertEquals("Alice Andersen - 21 00 01 01", ((TextView) first.findViewById(R.id.agentName)).getText().toString());
        assertEquals("Bob Berg - 21 00 01 02", ((TextView) adapter.getView(1, null, null).findViewById(R.id.agentName)).getText().toString());
        assertEquals("Logged off", ((TextView) first.findViewById(R.id.agentStatus)).getText().toString());
        assertTrue(((SwitchCompat) first.findViewById(R.id.chkActive)).isChecked());
        // The empty-list text is hidden once agents are present.
        assertEquals(View.GONE, agents.emptyText.getVisibility());
    }

    /**
     * Inflates a new view for the position instead of reading an on-screen child, so it works
     * whether or not the list has been laid out.
     */
    private View row(int position) {
        ListAdapter adapter = queues.queuesList.getAdapter();
        return adapter.getView(position, null, queues.queuesList);
    }

    /**
     * Reads settings.agentState.agentState.status from the user's JSON on the server. Any missing
     * level throws a NullPointerException.
     */
    private int agentStatus() {
        return TestSupport.user(server, "alice").getAsJsonObject("settings").getAsJsonObject("agentState")
                .getAsJsonObject("agentState").get("status").getAsInt();
    }

    /**
     * Searches lists.skills for the queue name. A skill with no "deactivated" key counts as
     * active.
     */
    private boolean deactivated(String queueName) {
        for (JsonElement e : TestSupport.user(server, "alice").getAsJsonObject("lists").getAsJsonArray("skills")) {
            JsonObject skill = e.getAsJsonObject();
            if (skill.get("queueName").getAsString().equals(queueName)) {
                return skill.has("deactivated") && skill.get("deactivated").getAsBoolean();
            }
        }
        // An unknown queue name fails the test instead of reading as active.
        throw new AssertionError(queueName);
    }
}
