package mobileclient.gintel.com.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.activity.ClientTabActivity;
import mobileclient.gintel.com.request.AbsenceEntries;
import mobileclient.gintel.com.request.Conferences;
import mobileclient.gintel.com.request.Queues;

/** The main screen and the screens its tabs open, run as the system would run them. */
final class JobScreens {

    private final List<ActivityController<? extends AppCompatActivity>> controllers = new ArrayList<>();

    /** The request classes' caches and stamps outlive a test; a new app start has none. */
    JobScreens() {
        AbsenceEntries.clearAbsenceEntries();
        AbsenceEntries.LAST_SHORT_UPDATE = 0;
        Queues.LAST_SHORT_UPDATE = 0;
        Conferences.clearConferences();
    }

    ClientTabActivity tabs() {
        return start(ClientTabActivity.class, null);
    }

    /** The tab's fragment once the pager has made it. */
    <T extends Fragment> T tab(ClientTabActivity tabs, Class<T> type) {
        TestSupport.waitUntil(() -> find(tabs, type) != null);
        return find(tabs, type);
    }

    /** Opens the screen the activity asked for; the asking activity is paused meanwhile. */
    ClientFragmentActivity open(AppCompatActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        controller(from).pause();
        return start(ClientFragmentActivity.class, intent);
    }

    /** Closes the screen and resumes the one below it. */
    void back(AppCompatActivity screen, AppCompatActivity below) {
        controller(screen).pause().stop().destroy();
        controllers.remove(controller(screen));
        controller(below).resume();
    }

    static Fragment shown(ClientFragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout);
    }

    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    void closeAll() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause();
            } catch (RuntimeException ignored) {
                // already paused
            }
            c.stop().destroy();
        }
    }

    private <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        TestSupport.settle(100);
        return controller.get();
    }

    private ActivityController<? extends AppCompatActivity> controller(AppCompatActivity activity) {
        for (ActivityController<? extends AppCompatActivity> c : controllers) {
            if (c.get() == activity) return c;
        }
        throw new AssertionError("not started here");
    }

    private static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
