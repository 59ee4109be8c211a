/*
 * Runs the absence reason and advanced settings screens as alice against a local test server, then
 * checks both the server's stored state and what a freshly opened screen shows. Each test opens a
 * ClientFragmentActivity for one settings row, changes values through views or fragment callbacks,
 * and saves. It then polls the server's JSON until the change lands. Before reopening, it clears
 * the app's cached list (AbsenceReasons, ForwardingNumbers or Modes), so the new screen reloads
 * from the server and does not reuse memory. The helpers nameValue and userListItem read alice's
 * "settings" and "lists" objects from the server's user record.
 */
package mobileclient.gintel.com.fragment;

import static mobileclient.gintel.com.Screens.findText;
import static mobileclient.gintel.com.Screens.shown;
import static mobileclient.gintel.com.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.request.AbsenceReasons;
import mobileclient.gintel.com.request.EWSSynchronization;
import mobileclient.gintel.com.request.EndUserNumbers;
import mobileclient.gintel.com.request.ForwardingNumbers;
import mobileclient.gintel.com.request.Modes;
import stubs.server.StubServer;

/** Absence reason settings and the advanced settings (end-user numbers, Outlook sync), as alice. */
@RunWith(RobolectricTestRunner.class)
public class AbsenceAndAdvancedSettingsJobsTest {

    /**
     * Started fresh for every test in setUp and stopped in tearDown, so no server state carries
     * over between tests.
     */
    private StubServer server;
    private Context context;
    /**
     * Tracks every activity it starts so that tearDown can close them all before the server stops.
     */
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        // Preferences are cleared before login so that a session or cached setting from an earlier
        // test cannot take effect; the login must return 100 or the test stops here.
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        TestSupport.clearPrefs(context);
        assertEquals(100, TestSupport.login(context, "alice", "alice123"));
    }

    @After
    public void tearDown() {
        // Screens are closed before the server stops, so activities still loading do not keep
        // talking to a server that is gone.
        screens.closeAll();
        server.stop();
    }

    /** The settings screen that a settings row opens with this app_setting. */
    private ClientFragmentActivity open(int setting) {
        // Screens.setting builds the launch extras, so the activity shows the fragment for that
        // settings row id.
        return screens.start(ClientFragmentActivity.class, Screens.setting(setting));
    }

    private static void click(ClientFragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Clicks usually post fragment transactions or callbacks to the main looper; idling runs
        // them, so the next screen is shown when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View waitForText(ClientFragmentActivity activity, String text) {
        // Views are filled only after the server answers, so this polls until some view under the
        // decor view shows the text, then finds it again to return it.
        TestSupport.waitUntil(() -> findText(activity.getWindow().getDecorView(), text) != null);
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Opens the absence reason list and the settings of the named reason. */
    private ClientFragmentActivity openReason(String reason) {
        ClientFragmentActivity activity = open(R.id.absenceSettings);
        ((View) waitForText(activity, reason).getParent()).performClick();
        // The reason row is a list row, so the click goes to the text view's parent; idling the
        // looper commits the reason's settings fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private JsonObject alice() {
        return TestSupport.user(server, "alice");
    }

    private String nameValue(String name) {
        // Reads settings["namevalue." + name].value from alice's record on the server.
        JsonObject entry = alice().getAsJsonObject("settings").getAsJsonObject("namevalue." + name);
        // Gives null when the entry is missing, has no "value" key, or holds JSON null, so polling
        // callers can compare with equals and not throw.
        return entry == null || !entry.has("value") || entry.get("value").isJsonNull() ? null : entry.get("value").getAsString();
    }

    private JsonObject userListItem(String list, String key, String value) {
        // Gives null when alice has no list of that name yet; a missing list is treated the same
        // as a missing item.
        if (!alice().getAsJsonObject("lists").has(list)) return null;
        for (JsonElement e : alice().getAsJsonObject("lists").getAsJsonArray(list)) {
            // Returns the first item whose field key has the given string value; it throws if an
            // item lacks that key.
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static void check(RadioGroup group, int position) {
        ((RadioButton) group.getChildAt(position)).setChecked(true);
    }

    private static boolean isChecked(ClientFragmentActivity activity, int group, int position) {
        return ((RadioButton) ((RadioGroup) activity.findViewById(group)).getChildAt(position)).isChecked();
    }

    @Test
    public void absenceReasonDurationIsSavedAndShownAgain() {
        ClientFragmentActivity activity = openReason("Lunch");
        assertEquals("0:30", text(activity, R.id.absenceDurationValue));
        click(activity, R.id.absenceDuration);

        ((AbsenceDurationSettingFragment) shown(activity)).onTimeSet(1, 45);
        // The duration is stored in minutes: a time of 1 hour 45 minutes gives 1 * 60 + 45 = 105
        // for reason id 2 (Lunch), replacing its 30.
        TestSupport.waitUntil(() -> userListItem("absenceReasons", "id", "2") != null
                && userListItem("absenceReasons", "id", "2").get("duration").getAsInt() == 105);

        // Drops the cached reasons so the reopened screen reads the duration back from the server
        // and not from memory.
        AbsenceReasons.clearAbsenceReasons();
        ClientFragmentActivity again = openReason("Lunch");
        click(again, R.id.absenceDuration);
        assertEquals("1:45", text(again, R.id.absenceDurationValue));
    }

    @Test
    public void absenceCallHandlingRefusesBackUntilSavedAndShowsAgain() {
        ClientFragmentActivity activity = openReason("Meeting");
        click(activity, R.id.absenceAction);
        Fragment action = shown(activity);
        // Before editing, it waits for the server-loaded profile (third radio button) and
        // switchboard number to show, so the later edits are not overwritten by the load.
        TestSupport.waitUntil(() -> isChecked(activity, R.id.absenceProfileGroup, 2)
                && "4721000100".equals(text(activity, R.id.absenceSwitchboardNumber)));

        ((EditText) activity.findViewById(R.id.absenceColleagueNumber)).setText("+4721000103");
        check((RadioGroup) activity.findViewById(R.id.absenceProfileGroup), 1);
        // With unsaved edits, back is refused: the same fragment stays shown and an
        // unsaved-changes notice appears.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(action, shown(activity));
        waitForText(activity, context.getString(R.string.unsaved_changes));

        click(activity, R.id.btnSave);
        // Saving picks the second profile, which is stored as "SecretaryNumber", together with the
        // colleague number as AbsenceSecretaryNumber.
        TestSupport.waitUntil(() -> "SecretaryNumber".equals(nameValue("AbsenceProfile"))
                && "+4721000103".equals(nameValue("AbsenceSecretaryNumber")));
        // Back is allowed only after the save has finished, so this waits before pressing back
        // again.
        TestSupport.waitUntil(((AbsenceActionSettingFragment) action)::allowedBackPress);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof AbsenceSettingsFragment);

        // Clears the cached forwarding numbers, so the reopened screen must read the saved profile
        // and number from the server.
        ForwardingNumbers.clearForwardingNumbers();
        ClientFragmentActivity again = openReason("Meeting");
        click(again, R.id.absenceAction);
        TestSupport.waitUntil(() -> isChecked(again, R.id.absenceProfileGroup, 1)
                && "+4721000103".equals(text(again, R.id.absenceColleagueNumber)));
    }

    @Test
    public void answeringServiceModeAndProfileAreSavedAndShownAgain() {
        ClientFragmentActivity activity = openReason("Meeting");
        click(activity, R.id.absenceAction);
        click(activity, R.id.answeringServiceSettings);
        AbsenceAnsweringServiceFragment answering = (AbsenceAnsweringServiceFragment) shown(activity);
        // The answering service fragment opens from the call handling screen; its groups load from
        // the server, starting at mode index 1 and profile index 0.
        TestSupport.waitUntil(() -> isChecked(activity, R.id.answeringServiceModeGroup, 1) && isChecked(activity, R.id.paProfileGroup, 0));

        check((RadioGroup) activity.findViewById(R.id.answeringServiceModeGroup), 2);
        check((RadioGroup) activity.findViewById(R.id.paProfileGroup), 1);
        // Checking other buttons counts as an unsaved change, so back is refused until the save is
        // done.
        assertFalse(answering.allowedBackPress());
        click(activity, R.id.btnSave);
        TestSupport.waitUntil(() -> "1".equals(nameValue("PAProfile")) && answering.allowedBackPress());
        // The saved mode replaces alice's whole modes list with a single entry holding the chosen
        // index 2.
        assertEquals("[{\"mode\":2}]", alice().getAsJsonObject("lists").get("modes").toString());

        Modes.clearModes();
        ClientFragmentActivity again = openReason("Meeting");
        click(again, R.id.absenceAction);
        click(again, R.id.answeringServiceSettings);
        TestSupport.waitUntil(() -> isChecked(again, R.id.answeringServiceModeGroup, 2) && isChecked(again, R.id.paProfileGroup, 1));
    }

    @Test
    public void advancedSettingsShowRowsByProductsNumbersAndSyncMember() throws Exception {
        // Both requests are run to completion before the screen opens, so the end-user numbers and
        // the sync member are loaded when row visibility is decided.
        new EndUserNumbers(context).execute(560).get();
        new EWSSynchronization(context).execute(565).get();
        ClientFragmentActivity activity = open(R.id.advancedSettings);
        // Alice has all the products and a sync member, so all five rows must be visible.
        for (int row : new int[]{R.id.blackList, R.id.whiteList, R.id.terminalSettings, R.id.outlook_synchronization, R.id.numberLookupSettings}) {
            assertEquals(View.VISIBLE, activity.findViewById(row).getVisibility());
        }
        click(activity, R.id.whiteList);
        assertTrue(shown(activity) instanceof ScreeningListFragment);

        // bob has only product 2100 and no sync member
        TestSupport.clearPrefs(context);
        // Switching user needs cleared preferences and a new login that returns 100.
        assertEquals(100, TestSupport.login(context, "bob", "bob123"));
        new EWSSynchronization(context).execute(565).get();
        ClientFragmentActivity bob = open(R.id.advancedSettings);
        assertEquals(View.VISIBLE, bob.findViewById(R.id.blackList).getVisibility());
        // For bob, the number lookup row and the Outlook sync row are hidden while the blacklist
        // row stays visible.
        assertEquals(View.GONE, bob.findViewById(R.id.numberLookupSettings).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.outlook_synchronization).getVisibility());
    }

    @Test
    public void endUserNumberSwitchedOffStaysOff() {
        ClientFragmentActivity activity = open(R.id.terminalSettings);
        ((SwitchCompat) waitForText(activity, "4721000111")).setChecked(false);
        // Switching one number off changes only that entry's "enabled" flag on the server; the
        // next line checks that another number stays enabled.
        TestSupport.waitUntil(() -> !userListItem("endUserNumbers", "fullNumber", "4721000111").get("enabled").getAsBoolean());
        assertTrue(userListItem("endUserNumbers", "fullNumber", "4790000101").get("enabled").getAsBoolean());

        ClientFragmentActivity again = open(R.id.terminalSettings);
        // A newly opened screen builds the switch from server data, so it must come up unchecked.
        assertFalse(((SwitchCompat) waitForText(again, "4721000111")).isChecked());
    }

    @Test
    public void outlookSyncEmailIsSavedAndShownAgain() {
        ClientFragmentActivity activity = open(R.id.outlook_synchronization);
        // The field starts with the e-mail held by the sync member on the server.
        TestSupport.waitUntil(() -> "alice@acme.example".equals(text(activity, R.id.syncEmail)));

        ((EditText) activity.findViewById(R.id.syncEmail)).setText("alice.andersen@acme.example");
        click(activity, R.id.btnSave);
        // The saved e-mail lands on the first entry of the server's top-level "members" list.
        TestSupport.waitUntil(() -> server.state().getAsJsonObject("lists").getAsJsonArray("members").get(0)
                .getAsJsonObject().get("email").getAsString().equals("alice.andersen@acme.example"));

        ClientFragmentActivity again = open(R.id.outlook_synchronization);
        TestSupport.waitUntil(() -> "alice.andersen@acme.example".equals(text(again, R.id.syncEmail)));
    }
}
