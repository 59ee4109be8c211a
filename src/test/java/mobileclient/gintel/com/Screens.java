package mobileclient.gintel.com;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.fragment.ContactsFragment;
import mobileclient.gintel.com.fragment.ContactsListFragment;
import mobileclient.gintel.com.request.AbsenceEntries;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.request.AbsenceTypes;
import mobileclient.gintel.com.request.Conferences;
import mobileclient.gintel.com.request.Contacts;
import mobileclient.gintel.com.request.EWSSynchronization;
import mobileclient.gintel.com.request.EndUserNumbers;
import mobileclient.gintel.com.request.Logs;
import mobileclient.gintel.com.request.Modes;
import mobileclient.gintel.com.request.Queues;
import mobileclient.gintel.com.request.ServiceNumbers;

/** The activities a test starts, run as the system would and closed with closeAll() in @After; reading what they show. */
public class Screens {

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /** The request classes' caches and refresh stamps outlive a test; a new app start has none. */
    public Screens() {
        AbsenceEntries.clearAbsenceEntries();
        AbsenceEntries.LAST_SHORT_UPDATE = 0;
        AbsenceReasons.clearAbsenceReasons();
        AbsenceTypes.clearAbsenceTypes();
        Conferences.clearConferences();
        Contacts.clearContacts();
        Logs.clearLogs();
        Modes.clearModes();
        Queues.clearQueues();
        Queues.LAST_SHORT_UPDATE = 0;
        Queues.AGENTS_LAST_UPDATED = 0;
        ServiceNumbers.clearServiceNumbers();
        EndUserNumbers.END_USER_NUMBERS_LAST_UPDATED = 0;
        EndUserNumbers.END_USER_ACCESS_LIST_LAST_UPDATED = 0;
        EWSSynchronization.LAST_UPDATED = 0;
    }

    /** The screen a settings row opens (and the other callers that name an app_setting). */
    public static Intent setting(int setting) {
        return new Intent(RuntimeEnvironment.getApplication(), ClientFragmentActivity.class).putExtra("app_setting", setting);
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the activity the intent names. */
    public Activity start(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The intent the activity handed over with; the activity is then closed. Robolectric stacks the starts of all
     * activities, so an earlier start could answer a wait for any start: this waits for the activity's own answer
     * (it finishes itself) and then takes the newest start.
     */
    public Intent handedOver(Activity from) {
        TestSupport.waitUntil(from::isFinishing);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        close(from);
        return intent;
    }

    /** Opens the screen the activity asked for (the newest start); the asking activity is paused meanwhile. */
    public ClientFragmentActivity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        controller(from).pause();
        return start(ClientFragmentActivity.class, intent);
    }

    public ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == activity) return c;
        }
        throw new AssertionError("not started here");
    }

    public void close(Activity activity) {
        ActivityController<? extends Activity> c = controller(activity);
        controllers.remove(c);
        close(c);
    }

    public void closeAll() {
        for (ActivityController<? extends Activity> c : controllers) {
            close(c);
        }
        controllers.clear();
    }

    private static void close(ActivityController<?> c) {
        try {
            c.pause();
        } catch (RuntimeException ignored) {
            // already paused
        }
        try {
            c.stop().destroy();
        } catch (RuntimeException ignored) {
            // already stopped
        }
    }

    /** The fragment a ClientFragmentActivity shows. */
    public static Fragment shown(ClientFragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout);
    }

    public static String snackbar(Activity activity) {
        return text(activity, android.support.design.R.id.snackbar_text);
    }

    /** The text of the TextView with this id, or null while there is none. */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** The first view under root whose text is exactly text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The fragment of this type once it is added and has its view. */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        TestSupport.waitUntil(() -> find(fm, type) != null && find(fm, type).getView() != null);
        return find(fm, type);
    }

    /** The list of the contacts tab or transfer screen, once shown. */
    public static ListView contactList(ContactsFragment contacts) {
        return fragment(contacts.getChildFragmentManager(), ContactsListFragment.class).getListView();
    }

    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
