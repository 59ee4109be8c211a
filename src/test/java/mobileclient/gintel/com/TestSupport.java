package mobileclient.gintel.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.Queues;
import stubs.server.StubServer;

/** Shared by the tests: the server stand-in on the address of R.string.server_url, login, waiting. */
public final class TestSupport {

    public static final int PORT = 8089;

    private TestSupport() {
    }

    /**
     * A fresh server stand-in with the seed state. Stop it in @After. Tasks an earlier test left on
     * AsyncTask's serial queue end first, while no server answers, so none of them renews a session
     * against the new server.
     */
    public static StubServer startServer() {
        finishQueuedTasks();
        finishQueuedTasks();
        return StubServer.start(PORT);
    }

    /** Waits until the tasks queued so far on AsyncTask's serial executor have ended, then delivers their results. */
    public static void finishQueuedTasks() {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            marker.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Wi-Fi on, or no network at all. */
    public static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The user's record in the stand-in's state. */
    public static JsonObject user(StubServer server, String login) {
        return server.state().getAsJsonObject("users").getAsJsonObject(login);
    }

    /** How many calls the user has on the stand-in. */
    public static int callsOf(StubServer server, String login) {
        int count = 0;
        for (JsonElement e : server.state().getAsJsonArray("calls")) {
            count += e.getAsJsonObject().get("owner").getAsString().equals(login) ? 1 : 0;
        }
        return count;
    }

    /** The calling number of the call ringing (state 2) at the user, or null. */
    public static String ringingCaller(StubServer server, String login) {
        for (JsonElement e : server.state().getAsJsonArray("calls")) {
            JsonObject call = e.getAsJsonObject();
            if (call.get("owner").getAsString().equals(login) && call.get("state").getAsInt() == 2) {
                return call.get("callingNumber").getAsString();
            }
        }
        return null;
    }
}
