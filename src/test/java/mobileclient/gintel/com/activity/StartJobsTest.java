/*
 * Drives LoginActivity, SplashScreen and ClientTabActivity under Robolectric against a StubServer
 * that setUp starts fresh and tearDown stops, after Screens has closed every activity it started.
 * A test logs in either through the login form, via submit, or directly through TestSupport.login.
 * It then checks the outcome through snackbar texts, handed-over intents, the logged_on
 * preference, posted notifications, tab titles and the messages the server puts in its outbox.
 */
package mobileclient.gintel.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import stubs.server.StubServer;

/** Start, login, logout, tabs, update notification and connectivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private StubServer server;
    private Application app;
    /**
     * JUnit builds a new instance for each test method, so this constructor clears the request
     * classes' caches and refresh stamps before every test.
     */
    private final Screens screens = new Screens();

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    @Test
    public void loginRefusesWrongPasswordAndOpensTabsWithRightOne() {
        LoginActivity login = screens.start(LoginActivity.class, null);
        submit(login, "alice", "wrong", R.id.btnLogin);
        assertEquals(app.getString(R.string.error_wrong_login), message(login));
        // peekNextStartedActivity leaves the queue of starts untouched. Null means the refused
        // login started nothing, so the handedOver call below reads the tabs start and not a stale
        // one.
        assertNull(shadowOf(login).peekNextStartedActivity());

        submit(login, "alice", "alice123", R.id.btnLogin);
        // handedOver waits for the activity to finish and then closes it, so isFinishing still
        // holds on the next line.
        assertEquals(ClientTabActivity.class.getName(), screens.handedOver(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logged_on", false));
    }

    @Test
    public void offlineLoginChecksTheStoredKey() {
        LoginActivity online = screens.start(LoginActivity.class, null);
        submit(online, "alice", "alice123", R.id.btnLogin);
        screens.handedOver(online);
        // With no active network, the second LoginActivity has to decide the login without the
        // server, using what the online login stored.
        TestSupport.setConnected(false);

        LoginActivity offline = screens.start(LoginActivity.class, null);
        submit(offline, "alice", "wrong", R.id.btnLogin);
        assertEquals(app.getString(R.string.error_wrong_login), message(offline));
        submit(offline, "alice", "alice123", R.id.btnLogin);
        ClientTabActivity tabs = (ClientTabActivity) screens.start(screens.handedOver(offline));
        // Seven tabs, the same count alice gets online in tabsFollowTheUsersProducts.
        assertEquals(7, tabs.mSlidingTabLayout.getTabCount());
    }

    @Test
    public void resetPasswordAndPasswordBySms() {
        LoginActivity login = screens.start(LoginActivity.class, null);
        // An empty password is enough for both reset buttons. Each sent message shows up as the
        // newest entry in the server's outbox.
        submit(login, "alice", "", R.id.btnResetPassword);
        assertEquals(app.getString(R.string.password_sent), message(login));
        assertTrue(lastMessage().startsWith("E-MAIL to alice"));

        submit(login, "alice", "", R.id.btnSendPassword);
        assertEquals(app.getString(R.string.password_sent), message(login));
        assertEquals("SMS to 4721000101: your password is alice123", lastMessage());

        submit(login, "nobody", "", R.id.btnSendPassword);
        // An unknown login leaves the outbox unchanged and gets its own message.
        assertEquals(app.getString(R.string.error_unknown_user), message(login));
    }

    @Test
    public void logoutGoesToLoginWhichTheNextStartAlsoShows() throws Exception {
        TestSupport.login(app, "alice", "alice123");
        SplashScreen splash = screens.start(SplashScreen.class, null);
        ClientTabActivity tabs = (ClientTabActivity) screens.start(screens.handedOver(splash));

        // The user logs out once the tabs have loaded: a load still queued at the logout would
        // renew the session. After the click, the logout task (110) ends.
        TestSupport.finishQueuedTasks();
        // Each pass also runs the main looper, which can queue further tasks. The second pass
        // drains those before the logout.
        TestSupport.finishQueuedTasks();
        shadowOf(tabs).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), screens.handedOver(tabs).getComponent().getClassName());
        assertTrue(tabs.isFinishing());
        TestSupport.finishQueuedTasks();
        // The default is true, so this holds only if logged_on is stored and set to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logged_on", true));

        // A fresh SplashScreen, as at the next app start, now hands over to LoginActivity instead
        // of the tabs.
        SplashScreen nextStart = screens.start(SplashScreen.class, null);
        assertEquals(LoginActivity.class.getName(), screens.handedOver(nextStart).getComponent().getClassName());
    }

    @Test
    public void tabsFollowTheUsersProducts() throws Exception {
        assertEquals(100, TestSupport.login(app, "alice", "alice123"));
        ClientTabActivity alice = screens.start(ClientTabActivity.class, null);
        assertEquals("[ABSENCE, QUEUES, CONFERENCES, CONTACTS, LOGS, DIALER, SETTINGS]", titles(alice));
        // alice's tab screen is closed before bob logs in, so only one ClientTabActivity is
        // running when bob's titles are read.
        screens.close(alice);

        assertEquals(100, TestSupport.login(app, "bob", "bob123"));
        ClientTabActivity bob = screens.start(ClientTabActivity.class, null);
        // Same tabs as alice, except CONFERENCES.
        assertEquals("[ABSENCE, QUEUES, CONTACTS, LOGS, DIALER, SETTINGS]", titles(bob));
    }

    @Test
    public void updateNotificationOnlyWhenTheStoreIsNewer() throws Exception {
        TestSupport.login(app, "alice", "alice123");
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        ClientTabActivity tabs = screens.start(ClientTabActivity.class, null);
        TestSupport.waitUntil(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(app.getString(R.string.update_available), shadowOf(n).getContentText().toString());

        // The store check on the first start posted one notification. Clearing it means any count
        // after the resume counts new notifications only.
        nm.cancelAll();
        server.state().getAsJsonObject("store").getAsJsonObject(app.getPackageName()).addProperty("versionCode", 145);
        // Pausing and resuming the tab screen runs the store check again against the changed
        // versionCode.
        screens.controller(tabs).pause().resume();
        // The check runs on the serial executor, so it has ended once the tasks queued so far have
        TestSupport.finishQueuedTasks();
        TestSupport.settle(100);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void noConnectionMessageComesAndGoes() throws Exception {
        TestSupport.login(app, "alice", "alice123");
        ClientTabActivity tabs = screens.start(ClientTabActivity.class, null);
        TestSupport.setConnected(false);
        // setConnected changes only the shadow's network state. The app reacts to the broadcast,
        // so both steps are needed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle(200);
        assertEquals(app.getString(R.string.no_internet), text(tabs.snackbar));
        assertTrue(tabs.snackbar.isShownOrQueued());
        TestSupport.setConnected(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle(500);
        assertFalse(tabs.snackbar.isShownOrQueued());
        screens.close(tabs);

        TestSupport.setConnected(false);
        LoginActivity login = screens.start(LoginActivity.class, null);
        submit(login, "alice", "", R.id.btnResetPassword);
        // Without a network, the reset request is refused before it reaches the server.
        assertEquals(app.getString(R.string.no_internet), message(login));
    }

    private static void submit(LoginActivity login, String user, String password, int button) {
        // Clearing the field first makes the wait below see the snackbar this click produces and
        // not one left by an earlier submit.
        login.snackbar = null;
        login.loginText.setText(user);
        login.passwordText.setText(password);
        login.findViewById(button).performClick();
        // Done when a message appears or the login hands over. TestSupport.waitUntil fails the
        // test after 15 seconds.
        TestSupport.waitUntil(() -> login.snackbar != null || login.isFinishing());
    }

    private static String message(LoginActivity login) {
        return text(login.snackbar);
    }

    private static String text(Snackbar snackbar) {
        return ((TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static String titles(ClientTabActivity tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.mSlidingTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.mSlidingTabLayout.getTabAt(i);
            titles.add(((TextView) tab.getCustomView().findViewById(R.id.tabText)).getText().toString());
        }
        // List.toString gives the "[ABSENCE, QUEUES, ...]" form that the tab tests compare
        // against.
        return titles.toString();
    }

    private String lastMessage() {
        // The newest message the server has sent, the one the last button press produced.
        return server.outbox().get(server.outbox().size() - 1);
    }
}
