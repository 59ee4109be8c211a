/*
 * Robolectric tests that drive Authentication, AbsenceEntries and Logs against a StubServer, which
 * setUp starts with state freshly loaded from its seed and tearDown stops. Each task runs through
 * execute(code).get(), which blocks until the task finishes and yields its Integer result.
 * Outcomes are then checked in the app's default SharedPreferences, in the server's outbox or in
 * the static maps of the request classes. Restarting the server mid-test drops every session it
 * knew, and that is how the session-renewal path is reached.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.model.directory.ServiceNumber;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    private Context context;
    private SharedPreferences prefs;
    /**
     * Replaced by restartServer, so tearDown always stops the instance that is currently running.
     */
    private StubServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongPasswordAndUnknownLoginAreReported() throws Exception {
        assertEquals(104, (int) new Authentication("alice", "wrong", context).execute(109).get());
        // With true as the default, this passes only when logged_on is stored as false, not when
        // the key is absent.
        assertFalse(prefs.getBoolean("logged_on", true));

        assertEquals(108, (int) new Authentication("nobody", null, context).execute(111).get());
        assertEquals(107, (int) new Authentication("alice", null, context).execute(112).get());
        // The stub appends every message it sends to its outbox, so the last entry carrying
        // alice's full number shows that the 112 request reached the server for her.
        assertTrue(server.outbox().get(server.outbox().size() - 1).contains("4721000101"));
    }

    @Test
    public void expiredSessionIsRenewedWithTheStoredKeyAndTheCallRetriedOnce() throws Exception {
        assertEquals(100, TestSupport.login(context, "alice", "alice123"));
        String firstSession = prefs.getString("session_id", null);
        // a failed attempt on the login screen keeps the stored login and key
        assertEquals(104, (int) new Authentication("alice", "typo", context).execute(109).get());

        // a restarted server knows no session: the task logs in again and is retried
        restartServer();
        // The new server has an empty sessions map and answers 401 to the stored session_id, yet
        // the task still ends with 203. The asserts below show it logged in again with the stored
        // key, not the "typo" password, and saved a new session.
        assertEquals(203, (int) new AbsenceEntries(context).execute(207).get());
        assertNotEquals(firstSession, prefs.getString("session_id", null));
        assertEquals("alice123", prefs.getString("user_key", null));

        // a service number's call log renews the session too
        restartServer();
        ServiceNumber sales = new ServiceNumber();
        sales.setNumber("4721000200");
        // Clearing the static log map first means an entry found afterwards was written by this
        // run.
        Logs.clearLogs();
        assertEquals(406, (int) new Logs(sales, context).execute(903).get());
        assertNotNull(Logs.getServiceNumberLogs().get("4721000200"));

        // renewal refused: the code of the expired session comes back, no second retry
        restartServer();
        // Changing the password in the fresh server's state makes the stored key fail, so the
        // re-login is refused.
        TestSupport.user(server, "alice").addProperty("password", "changed");
        assertEquals(103, (int) new AbsenceEntries(context).execute(207).get());
        assertFalse(prefs.getBoolean("logged_on", true));
    }

    @Test
    public void offlineLoginFallsBackToTheCachedSubscriptions() throws Exception {
        TestSupport.login(context, "alice", "alice123");
        // Emptied so that a product found after the offline login must have come from the cache
        // written by the online login above.
        Authentication.getProducts().clear();
        TestSupport.setConnected(false);

        // An offline attempt with the wrong password gives 104 and leaves the products empty.
        assertEquals(104, (int) new Authentication("alice", "wrong", context).execute(109).get());
        assertNull(Authentication.getProducts().get(Authentication.WHITEPAGES_SEARCH));
        assertEquals(102, (int) new Authentication("alice", "alice123", context).execute(109).get());
        assertNotNull(Authentication.getProducts().get(Authentication.WHITEPAGES_SEARCH));
        // All four subscriptions cached by the earlier online login come back.
        assertEquals(4, Authentication.getSubscriptions().size());
    }

    /**
     * The old server is stopped first to free its port; StubServer.start keeps retrying for up to
     * two minutes while the port is still taken.
     */
    private void restartServer() {
        server.stop();
        server = TestSupport.startServer();
    }
}
