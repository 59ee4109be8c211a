/*
 * Robolectric tests of Calls and Contacts against a StubServer that is started before each test
 * with alice logged in. The tests shape the server's live call list directly, through ringUser and
 * by editing the JSON returned by state(). They then run tasks with execute(code).get() and check
 * the result codes, the static flags on Calls and CallStateListener, and the server's state
 * through TestSupport helpers.
 */
package mobileclient.gintel.com.request;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.listener.CallStateListener;
import stubs.server.StubServer;

import static mobileclient.gintel.com.TestSupport.callsOf;
import static mobileclient.gintel.com.TestSupport.ringingCaller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer();
        TestSupport.login(context, "alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void transferPicksTheIncomingCallByTriggerPointAndAge() throws Exception {
        long now = System.currentTimeMillis();
        // Three incoming calls for alice: trigger point 2 created now, trigger point 5 twenty
        // seconds old, trigger point 2 ten seconds old.
        ring("+4791111111", 2, now);
        ring("+4792222222", 5, now - 20000);
        ring("+4793333333", 2, now - 10000);
        // Fetching the calls first gives the task the list it picks from.
        assertEquals(617, (int) new Calls(context).execute(623).get());

        // by session: only an older call with the first call's trigger point replaces it
        assertEquals(604, (int) new Calls("4721000102", context).execute(620).get());
        // Worked case: the first call is +4791111111 with trigger point 2. The oldest call has
        // trigger point 5, so the only older call with trigger point 2 is +4793333333, and the
        // stub rings that caller at bob's number.
        assertEquals("+4793333333", ringingCaller(server, "bob"));

        // by caller number: any older call replaces it
        assertEquals(617, (int) new Calls(context).execute(623).get());
        // After a fresh fetch, the remaining calls are +4791111111 and the twenty-second-old
        // +4792222222. With 619 the older call wins despite its different trigger point, and carol
        // gets it ringing.
        assertEquals(604, (int) new Calls("4721000103", context).execute(619).get());
        assertEquals("+4792222222", ringingCaller(server, "carol"));
        // The stub transfers a call by ending it for its owner, so two transfers leave one of
        // alice's three calls.
        assertEquals(1, callsOf(server, "alice"));

        // a transfer to oneself is refused without keeping the transfer lock
        assertEquals(607, (int) new Calls("4721000101", context).execute(619).get());
        // Both selection modes are checked, so the lock must be clear after either one.
        assertFalse(Calls.TRANSFER_ON_GOING);
        assertEquals(607, (int) new Calls("4721000101", context).execute(620).get());
        assertFalse(Calls.TRANSFER_ON_GOING);
    }

    @Test
    public void consultationSetsTheFlagsAndConnectingEndsBothCalls() throws Exception {
        // State 3 makes this an answered incoming call.
        server.ringUser("alice", "+4798765432", 3);
        assertEquals(617, (int) new Calls(context).execute(623).get());
        assertTrue(CallStateListener.IN_TRANSFERABLE_CALL);
        assertFalse(CallStateListener.IN_CONSULTATION_CALL);

        // The stub holds the call and adds an outgoing consultation call created at least one
        // millisecond later.
        assertEquals(600, (int) new Calls("4721000102", context).execute(621).get());
        assertEquals(617, (int) new Calls(context).execute(623).get());
        assertTrue(CallStateListener.IN_TRANSFERABLE_CALL);
        assertTrue(CallStateListener.IN_CONSULTATION_CALL);

        // The stub's connect ends both answered calls with cause 108. A call not in state 3 would
        // be logged with cause 10, so the last log entry's cause also shows that call was still
        // answered.
        assertEquals(604, (int) new Calls(context).execute(622).get());
        assertFalse(CallStateListener.IN_TRANSFERABLE_CALL);
        assertFalse(CallStateListener.IN_CONSULTATION_CALL);
        assertEquals(0, callsOf(server, "alice"));
        JsonArray log = TestSupport.user(server, "alice").getAsJsonObject("lists").getAsJsonArray("callLog");
        assertEquals(108, log.get(log.size() - 1).getAsJsonObject().get("cause").getAsInt());
    }

    @Test
    public void contactPresenceFollowsTheCallsOnTheServer() throws Exception {
        // Loads all contacts. The stub fills each absenceId from that login's current absence, or
        // -1 when there is none.
        assertEquals(400, (int) new Contacts(null, context).execute(408).get());
        assertEquals(501, Contacts.getOnlineContactUsingLogin("carol").getAbsenceId());
        Contacts bob = new Contacts(Contacts.getOnlineContactUsingLogin("bob"), context);
        // Bob has no calls on the server yet.
        assertEquals(401, (int) bob.execute(409).get());

        // A ringing call sets bob's inboundState to 2 in the stub's contact list.
        server.ringUser("bob", "+4798765432", 2);
        assertEquals(403, (int) new Contacts(Contacts.getOnlineContactUsingLogin("bob"), context).execute(409).get());
        // Marks the first call in the server's list as answered, which the test relies on being
        // bob's; his presence then changes to 413.
        server.state().getAsJsonArray("calls").get(0).getAsJsonObject().addProperty("state", 3);
        assertEquals(413, (int) new Contacts(Contacts.getOnlineContactUsingLogin("bob"), context).execute(409).get());
    }

    /**
     * ringUser appends, so the last element is the new call; its trigger point and creation time
     * are then overwritten to build the ordering the test needs.
     */
    private void ring(String from, int triggerPoint, long created) {
        server.ringUser("alice", from, 3);
        JsonArray calls = server.state().getAsJsonArray("calls");
        JsonObject call = calls.get(calls.size() - 1).getAsJsonObject();
        call.addProperty("triggerPoint", triggerPoint);
        call.addProperty("creationTime", created);
    }
}
