/*
 * Base class for tab screen tests: each test gets cleared preferences and a fresh server, logs in,
 * and starts the ClientTabActivity. After the test, it closes the screens, sends the logout
 * request, and only then stops the server. Subclasses use started to take the activity launches
 * they want, and rows, text, position and click to read and tap list rows by text.
 */
package mobileclient.gintel.com.fragment;

import static mobileclient.gintel.com.Screens.clickRow;
import static mobileclient.gintel.com.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientTabActivity;
import mobileclient.gintel.com.request.Authentication;
import stubs.server.StubServer;

/** Logs in against the stand-in and opens the real tab screen; helpers to read its lists. */
public abstract class ClientTabTestBase {

    /**
     * Package-private so subclasses can read server state and the open activity directly.
     */
    StubServer server;
    final Screens screens = new Screens();
    ClientTabActivity activity;

    @Before
    public void startServer() {
        // Preferences are cleared before the server starts, so no saved login or setting from an
        // earlier test carries over.
        TestSupport.clearPrefs(RuntimeEnvironment.getApplication());
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Logout runs before the server stops, so the logout request still reaches it.
        logout();
        server.stop();
    }

    void open(String login, String password) throws Exception {
        TestSupport.login(RuntimeEnvironment.getApplication(), login, password);
        // Must be called by each test after startServer has run; activity stays null until then.
        activity = screens.start(ClientTabActivity.class, null);
    }

    /** Closes the tab screen and logs out (Authentication 110). */
    void logout() throws Exception {
        screens.closeAll();
        // The request is waited on with get(), so the logout is done before the server stops.
        new Authentication(RuntimeEnvironment.getApplication()).execute(110).get();
    }

    /** The next activity started that is wanted, skipping others (such as permission requests). */
    Intent started(Predicate<Intent> wanted) {
        Intent intent;
        do {
            // getNextStartedActivity removes each intent from the queue, so the skipped ones are
            // gone for later calls; null means none are left.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !wanted.test(intent));
        return intent;
    }

    Intent started(String action) {
        return started(intent -> action.equals(intent.getAction()));
    }

    <T extends Fragment> T tab(Class<T> type) {
        return Screens.fragment(activity.getSupportFragmentManager(), type);
    }

    /** The text of every row, each row's texts joined by a space. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list without an adapter gives an empty list; null is passed as the convertView so each
        // row view is built fresh.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)).trim());
        }
        return rows;
    }

    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    // Empty child texts are skipped and the rest are joined by one space: children
                    // "Bob", "" and "Berg" give "Bob Berg".
                    text.append(text.length() > 0 ? " " : "").append(child);
                }
            }
        }
        return text.toString();
    }

    static int position(ListView list, String part) {
        // Returns the first row whose joined text contains part, or -1; the rows are rebuilt on
        // every call.
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    static void click(ListView list, String part) {
        // Rows can come from the server after a delay, so this waits until a match exists, then
        // finds it again to click.
        waitUntil(() -> position(list, part) >= 0);
        clickRow(list, position(list, part));
    }
}
