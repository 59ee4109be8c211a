package mobileclient.gintel.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.Queues;
import stubs.server.StubServer;

/** Shared by the tests: the server stand-in on the address of R.string.server_url, login, waiting. */
public final class TestSupport {

    public static final int PORT = 8089;

    private TestSupport() {
    }

    /** A fresh server stand-in with the seed state. Stop it in @After. */
    public static StubServer startServer() {
        return StubServer.start(PORT);
    }

    /** Runs the main looper until the condition holds; background tasks run meanwhile. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Lets queued background tasks and their results run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as LoginActivity does (Authentication 109, then Queues 308) and returns the login's result. */
    public static int login(Context context, String login, String password) throws Exception {
        int result = new Authentication(login, password, context).execute(109).get();
        new Queues(context).execute(308).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Forgets the stored user, as a fresh install. */
    public static void clearPrefs(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }
}
