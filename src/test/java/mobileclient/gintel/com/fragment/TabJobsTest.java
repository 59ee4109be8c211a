/*
 * Tests the call log, dialer and settings-menu tabs through ClientTabTestBase's open, tab, rows,
 * position, click and started helpers. The call log test waits for the own-calls header and the
 * service entries, checks the first rows, opens a contact dialog from a row, and then feeds the
 * adapter a shorter list. The dialer test presses keys and checks both the built number and the
 * ACTION_CALL intent it starts. The settings test checks which rows an account sees and that a row
 * starts ClientFragmentActivity with the row's id as "app_setting".
 */
package mobileclient.gintel.com.fragment;

import static mobileclient.gintel.com.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.adapter.LogsAdapter;
import mobileclient.gintel.com.model.calllog.LogItem;

/** The call log, dialer and settings menu tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest extends ClientTabTestBase {

    @Test
    public void callLogsListOwnAndServiceNumberCallsAndOpenTheContact() throws Exception {
        open("alice", "alice123");
        LogsFragment logs = tab(LogsFragment.class);
        ListView list = logs.getListView();
        // Waits for the header first, then for both service entries, so the full list is in place
        // before rows are read.
        waitUntil(() -> position(list, "My calls") >= 0);
        waitUntil(() -> position(list, "Sales") >= 0 && position(list, "Support") >= 0);

        // The own-calls header comes first, with the newest own call directly under it.
        assertEquals("My calls", rows(list).get(0));
        assertTrue(rows(list).get(1), rows(list).get(1).contains("Bob Berg"));
        assertEquals(View.GONE, logs.getView().findViewById(R.id.emptyLogListText).getVisibility());

        click(list, "Bob Berg");
        // Clicking a log row shows ContactDialogFragment in the main activity's fragment manager.
        View dialog = Screens.fragment(activity.getSupportFragmentManager(), ContactDialogFragment.class).getView();
        assertEquals("Bob Berg", ((TextView) dialog.findViewById(R.id.contactName)).getText().toString());

        // a shorter list replaces all rows
        ((LogsAdapter) list.getAdapter()).updateListItems(Collections.singletonList(new LogItem(3, "My calls")));
        // A one-item list leaves exactly one row, so none of the earlier rows remain.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void dialerBuildsTheNumberAndCallsIt() throws Exception {
        open("bob", "bob123");
        View dialer = tab(CustomDialpadFragment.class).getView();
        // A long press on zero types "+". Then 4, 7, 9, 9 give "+4799", and delete removes the
        // last 9, leaving "+479".
        dialer.findViewById(R.id.zero).performLongClick();
        for (int key : new int[]{R.id.four, R.id.seven, R.id.nine, R.id.nine, R.id.delete}) {
            dialer.findViewById(key).performClick();
        }
        assertEquals("+479", ((TextView) dialer.findViewById(R.id.digits)).getText().toString());

        dialer.findViewById(R.id.call).performClick();
        // The call intent's data holds the typed number as the part after the scheme.
        assertEquals("+479", started(Intent.ACTION_CALL).getData().getSchemeSpecificPart());
    }

    @Test
    public void settingsMenuShowsTheRowsOfTheProductsAndOpensThem() throws Exception {
        open("alice", "alice123");
        View settings = tab(SettingsListFragment.class).getView();
        for (int row : new int[]{R.id.absenceSettings, R.id.forwardingSettings, R.id.displayNumberSettings,
                R.id.workingHours, R.id.advancedSettings}) {
            // Each of these rows is visible for this account.
            assertEquals(View.VISIBLE, settings.findViewById(row).getVisibility());
        }

        settings.findViewById(R.id.workingHours).performClick();
        // Picks the first started intent that names a component, which skips implicit intents.
        Intent opened = started(intent -> intent.getComponent() != null);
        assertEquals(ClientFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(R.id.workingHours, opened.getIntExtra("app_setting", 0));
    }
}
