/*
 * Drives the settings screens, each opened as a ClientFragmentActivity from a Screens.setting
 * intent, while logged in with cleared preferences. Each test checks a change twice: in the user's
 * settings stored by StubServer, and again on the screen after a reload. The UI helpers (click,
 * back, forward, send, addAndRemoveFirst, start) each sleep for a fixed time so that asynchronous
 * loads can land. The server readers (settings, value, entries, company) walk the namevalue.*,
 * namevaluelist.* and companyDisplayNumber objects. Before reopening a screen, several tests clear
 * the static ForwardingNumbers, Configurations or DisplayNumbers data, so the screen has to fetch
 * again rather than show values still in memory.
 */
package mobileclient.gintel.com.fragment;

import static mobileclient.gintel.com.Screens.shown;
import static mobileclient.gintel.com.Screens.snackbar;
import static mobileclient.gintel.com.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.request.Configurations;
import mobileclient.gintel.com.request.DisplayNumbers;
import mobileclient.gintel.com.request.ForwardingNumbers;
import mobileclient.gintel.com.request.WorkingHours;
import mobileclient.gintel.com.util.NumberUtil;
import stubs.server.StubServer;

/** Forwarding, display number, working hours, screening lists and company SMS, as alice against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private StubServer server;
    private Application app;
    /**
     * Keeps track of every started activity, so tearDown's closeAll can finish all of them.
     */
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Cleared before login, so each test begins with empty preferences.
        TestSupport.clearPrefs(app);
        TestSupport.login(app, "alice", "alice123");
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    @Test
    public void businessForwardingIsSavedAndShownAgain() {
        // Cleared so the business screen has to load its numbers from the server.
        ForwardingNumbers.clearForwardingNumbers();
        ClientFragmentActivity a = open(R.id.forwardingSettings);
        click(a, R.id.businessForwardingSettings);
        // The answer group number appearing is taken as the sign that loading has finished, so the
        // other fields can then be read directly.
        TestSupport.waitUntil(() -> "4721000200".equals(text(a, R.id.answerGroupNumber)));
        assertEquals("4721000102", text(a, R.id.colleagueNumber));
        assertTrue(profile(a, 0).isChecked());

        // Radio index 1 is the profile that the server later records as "SecretaryNumber" in
        // ActiveProfile.
        profile(a, 1).performClick();
        ((EditText) a.findViewById(R.id.colleagueNumber)).setText("+4721000103");
        click(a, R.id.btnSave);
        // The number is saved exactly as typed, with its leading "+".
        TestSupport.waitUntil(() -> "+4721000103".equals(value("SecretaryNumber")));
        TestSupport.waitUntil(() -> "SecretaryNumber".equals(value("ActiveProfile")));

        back(a);
        // Cleared again, so the reopened screen shows what the server saved rather than what the
        // previous fragment left in memory.
        ForwardingNumbers.clearForwardingNumbers();
        click(a, R.id.businessForwardingSettings);
        TestSupport.waitUntil(() -> "+4721000103".equals(text(a, R.id.colleagueNumber)));
        TestSupport.waitUntil(() -> profile(a, 1).isChecked());
    }

    @Test
    public void privateAndWorkingHoursForwardingAreSavedAndShownAgain() {
        ClientFragmentActivity a = open(R.id.forwardingSettings);
        // The row is only clickable once the list has loaded its rows.
        TestSupport.waitUntil(() -> a.findViewById(R.id.privateForwardingSettings).isShown());
        // The supplier waits for the private forwarding data to be non-null, meaning the screen's
        // load has returned.
        forward(a, R.id.privateForwardingSettings, "+4790000111", () -> ForwardingNumbers.getForwardingActivatedPrivate() != null);
        TestSupport.waitUntil(() -> "+4790000111".equals(value("UCCFNumberPrivate")));
        TestSupport.waitUntil(() -> "true".equals(value("ForwardingActivatedPrivate")));
        back(a);

        forward(a, R.id.workingHoursForwardingSettings, "+4790000222", () -> ForwardingNumbers.getTimeRoutingActivated() != null);
        TestSupport.waitUntil(() -> "+4790000222".equals(value("UCCFNumberOOO")));
        TestSupport.waitUntil(() -> "true".equals(value("TimeRoutingActivatedFixed")));
        // Choosing profile 0 on the working-hours screen is stored as ActiveProfileOOO
        // "UCCFNumber".
        assertEquals("UCCFNumber", value("ActiveProfileOOO"));
        back(a);

        // The private screen is reopened without clearing ForwardingNumbers, so the number and
        // switch come from what the earlier save left.
        click(a, R.id.privateForwardingSettings);
        TestSupport.waitUntil(() -> "+4790000111".equals(text(a, R.id.forwardingNumber)));
        assertTrue(((CompoundButton) a.findViewById(R.id.swForwardingActivated)).isChecked());
    }

    @Test
    public void backIsRefusedOnAnUnsavedNumberAndAllowedOnceSaved() {
        ForwardingNumbers.clearForwardingNumbers();
        ClientFragmentActivity a = open(R.id.forwardingSettings);
        click(a, R.id.businessForwardingSettings);
        TestSupport.waitUntil(() -> "4721000200".equals(text(a, R.id.answerGroupNumber)));
        ((EditText) a.findViewById(R.id.switchboardNumber)).setText("+4721000199");

        // With an edited number not yet saved, back keeps the settings fragment showing and puts
        // up a snackbar instead of leaving.
        back(a);
        assertTrue(shown(a) instanceof ForwardingSettingsFragment);
        assertEquals(app.getString(R.string.unsaved_changes), snackbar(a));

        click(a, R.id.btnSave);
        TestSupport.waitUntil(() -> "+4721000199".equals(value("SwitchboardNumber")));
        // After saving, the same back press returns to the list fragment.
        back(a);
        assertTrue(shown(a) instanceof ForwardingSettingsListFragment);
    }

    @Test
    public void displayNumberAndCompanyNumberSwitchesAreSavedAndShownAgain() throws Exception {
        ClientFragmentActivity a = open(R.id.displayNumberSettings);
        // Waits for both numbers, since they may arrive separately.
        TestSupport.waitUntil(() -> "4721000100".equals(text(a, R.id.companyNumber)));
        TestSupport.waitUntil(() -> "4721000101".equals(text(a, R.id.displayNumber)));
        // Runs the request task directly and blocks on get(). Each request code returns 501 and
        // fills a different static number.
        assertEquals(501, (int) new DisplayNumbers(app).execute(539).get());
        assertEquals("4790000101", DisplayNumbers.getEUNVPrivateNumber());
        assertEquals(501, (int) new DisplayNumbers(app).execute(602).get());
        assertEquals("4721000101", DisplayNumbers.getEUNVBusinessNumber());
        // Showing the company number starts switched on.
        assertTrue(((CompoundButton) a.findViewById(R.id.swShowCompanyNumber)).isChecked());

        // Two switches are toggled one after the other, and only the second value is waited for.
        // After that, the company object should hold auto true and shown false.
        click(a, R.id.swShowCompanyNumber);
        click(a, R.id.swFollowAgentState);
        TestSupport.waitUntil(() -> company().get("auto").getAsBoolean());
        assertFalse(company().get("shown").getAsBoolean());

        click(a, R.id.displayNumber);
        TestSupport.settle(100);
        // The dialog is looked up by its tag after a 100 ms settle. Before then it may not be
        // attached yet.
        ListDialogFragment dialog = (ListDialogFragment) a.getSupportFragmentManager().findFragmentByTag("serviceNumberListDialog");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        // The dialog's order is not fixed, so the index of the entry starting with "Support" is
        // chosen: 0 or 1. The same index is passed as position and id.
        int support = list.getAdapter().getItem(0).toString().startsWith("Support") ? 0 : 1;
        list.performItemClick(null, support, support);
        // The chosen service number is stored under
        // settings.displayNumber.displayNumber.displayNumber.
        TestSupport.waitUntil(() -> "4721000300".equals(settings().getAsJsonObject("displayNumber")
                .getAsJsonObject("displayNumber").get("displayNumber").getAsString()));

        ((RadioButton) ((RadioGroup) a.findViewById(R.id.workHourDisplayNumberProfile)).getChildAt(1)).performClick();
        // The second radio child of the work-hour group is stored as "Private", while
        // DisplayNumberProfile stays "Business".
        TestSupport.waitUntil(() -> "Private".equals(value("WorkHourDisplayNumberProfile")));
        assertEquals("Business", value("DisplayNumberProfile"));

        // Both are cleared, so the second screen has to load everything from the server.
        Configurations.clearConfigurations();
        DisplayNumbers.clearDisplayNumbers();
        ClientFragmentActivity again = open(R.id.displayNumberSettings);
        TestSupport.waitUntil(() -> "4721000300".equals(text(again, R.id.displayNumber)));
        TestSupport.waitUntil(() -> ((CompoundButton) again.findViewById(R.id.swFollowAgentState)).isChecked());
        // Each value set above must survive the reload: the chosen number, auto on, show off and
        // the Private work-hour profile.
        assertFalse(((CompoundButton) again.findViewById(R.id.swShowCompanyNumber)).isChecked());
        assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.workHourDisplayNumberProfile)).getChildAt(1)).isChecked());
    }

    @Test
    public void aWorkingDayIsEditedAndShownInTheWeek() throws Exception {
        ClientFragmentActivity a = open(R.id.workingHours);
        // Monday's end time appearing signals that the week has loaded.
        TestSupport.waitUntil(() -> "16:00".equals(text(a, R.id.mondayEnd)));
        assertTrue(a.findViewById(R.id.saturdayOff).isShown() && a.findViewById(R.id.sundayOff).isShown());
        // Opens Monday's editor, which starts at 08:00.
        click(a, R.id.mondayStart);
        TestSupport.waitUntil(() -> "08:00".equals(text(a, R.id.dayStart)));

        click(a, R.id.dayStart);
        TestSupport.settle(100);
        // The picker is a child fragment of the shown fragment, tagged "timePicker". Calling
        // onTimeSet directly with a null view stands in for the user picking 09:30.
        TimePickerFragment picker = (TimePickerFragment) shown(a).getChildFragmentManager().findFragmentByTag("timePicker");
        picker.onTimeSet(null, 9, 30);
        // Monday's stored value becomes "1,9,30,390". The end is checked below to stay 16:00, and
        // 09:30 plus 390 minutes is 16:00.
        TestSupport.waitUntil(() -> "1,9,30,390".equals(entries("WorkingHours").get(0).getAsJsonObject().get("value").getAsString()));

        // offline, the saved hours come from the cache
        TestSupport.setConnected(false);
        // With no connection, the blocking request still leaves the cached hours in
        // WorkingHours.getWorkingHours().
        new WorkingHours(null, app).execute(554).get();
        assertEquals("1,9,30,390", WorkingHours.getWorkingHours().get(0).getValue());
        // Reconnects, so the remaining steps reach the server again.
        TestSupport.setConnected(true);

        back(a);
        // Back on the week screen, Monday shows the new start and keeps its end.
        TestSupport.waitUntil(() -> "09:30".equals(text(a, R.id.mondayStart)));
        assertEquals("16:00", text(a, R.id.mondayEnd));
    }

    @Test
    public void aReloadedWorkingDayKeepsTheServersHours() throws Exception {
        ClientFragmentActivity a = open(R.id.workingHours);
        TestSupport.waitUntil(() -> "16:00".equals(text(a, R.id.mondayEnd)));
        click(a, R.id.mondayStart);
        TestSupport.waitUntil(() -> "08:00".equals(text(a, R.id.dayStart)));

        // elsewhere Monday becomes a day off, then 09:00 to 14:00; each load reloads the open day
        monday("1,0,0,0");
        // A value with zero hours ticks the day-off box in the editor that is already open.
        TestSupport.waitUntil(() -> ((CompoundButton) a.findViewById(R.id.chkDayOff)).isChecked());
        monday("1,9,0,300");
        TestSupport.waitUntil(() -> "09:00".equals(text(a, R.id.dayStart)));
        // Waits longer, then checks that the reloaded editor did not write its earlier values back
        // over the server's "1,9,0,300".
        TestSupport.settle(300);
        assertEquals("1,9,0,300", entries("WorkingHours").get(0).getAsJsonObject().get("value").getAsString());
    }

    /**
     * Edits the server's stored Monday entry in place, runs the request blocking so the app
     * reloads it, then sleeps so the open editor can show it.
     */
    private void monday(String value) throws Exception {
        entries("WorkingHours").get(0).getAsJsonObject().addProperty("value", value);
        new WorkingHours(null, app).execute(554).get();
        TestSupport.settle(200);
    }

    @Test
    public void screeningListNumbersAreAddedAndRemovedAndHiddenNumbersBlocked() {
        ClientFragmentActivity black = open(R.id.blackList);
        // Each screening list starts with one entry.
        TestSupport.waitUntil(() -> list(black).getCount() == 1);
        addAndRemoveFirst(black, "+4798765432", "BlackListIncoming");
        click(black, R.id.swBlockHidden);
        // The block-hidden switch is stored as BlockCLIR "1".
        TestSupport.waitUntil(() -> "1".equals(value("BlockCLIR")));

        ClientFragmentActivity white = open(R.id.whiteList);
        TestSupport.waitUntil(() -> list(white).getCount() == 1);
        addAndRemoveFirst(white, "+4721000104", "WhiteListIncoming");

        ClientFragmentActivity again = open(R.id.blackList);
        TestSupport.waitUntil(() -> ((CompoundButton) again.findViewById(R.id.swBlockHidden)).isChecked());
        // Also waits for row 0 to have an item, since the count can be ready before the entries
        // are.
        TestSupport.waitUntil(() -> list(again).getCount() == 1 && list(again).getItemAtPosition(0) != null);
        assertEquals("+4798765432", ((mobileclient.gintel.com.model.namevalue.ListEntry) list(again).getItemAtPosition(0)).getValue());
    }

    @Test
    public void companySmsIsSentAndALandlineGetsTheWarning() {
        ClientFragmentActivity mobile = openSms("+4790000105");
        assertFalse(visible(mobile, R.id.smsWarning));
        send(mobile, "Call me");
        TestSupport.waitUntil(() -> !server.outbox().isEmpty());
        // The outbox records the sender, the recipient list as JSON and the message text.
        assertEquals("SMS from alice to [\"+4790000105\"]: Call me", server.outbox().get(0));
        TestSupport.waitUntil(() -> app.getString(R.string.sms_sent).equals(snackbar(mobile)));
        // The text field is emptied once the message has been sent.
        assertEquals("", text(mobile, R.id.smsText));

        ClientFragmentActivity landline = openSms("+4722334455");
        // A number that NumberUtil does not accept as a mobile number opens the screen with the
        // warning shown.
        assertTrue(visible(landline, R.id.smsWarning));
        send(landline, "Hello");
        TestSupport.waitUntil(() -> server.outbox().size() == 2);
        assertEquals("SMS from alice to [\"+4722334455\"]: Hello", server.outbox().get(1));
    }

    /**
     * Opens the row, waits for its data, picks profile 0, types the number, flips the activation
     * switch and saves. Callers expect the switch to be off before the click, since they then wait
     * for "true".
     */
    private void forward(ClientFragmentActivity a, int row, String number, BooleanSupplier loaded) {
        click(a, row);
        TestSupport.waitUntil(loaded);
        profile(a, 0).performClick();
        ((EditText) a.findViewById(R.id.forwardingNumber)).setText(number);
        click(a, R.id.swForwardingActivated);
        click(a, R.id.btnSave);
    }

    /** Lets the last results reach the caches first, as a user would. */
    private static void back(ClientFragmentActivity a) {
        // Sleeps before pressing back so results still in flight land first, and again afterwards
        // so the list fragment is showing.
        TestSupport.settle(200);
        a.onBackPressed();
        TestSupport.settle(100);
    }

    /**
     * After the add, the list holds two entries. Removing on-screen row 0 must leave the new
     * number, so row 0 is the entry that was already there.
     */
    private void addAndRemoveFirst(ClientFragmentActivity a, String number, String listName) {
        ((EditText) a.findViewById(R.id.newNumber)).setText(number);
        click(a, R.id.btnAdd);
        TestSupport.waitUntil(() -> entries(listName).size() == 2);
        ListView list = list(a);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnRemove).performClick();
        TestSupport.waitUntil(() -> entries(listName).size() == 1);
        assertEquals(number, entries(listName).get(0).getAsJsonObject().get("value").getAsString());
    }

    private ClientFragmentActivity openSms(String number) {
        // as the contact dialog's company SMS button does
        Intent intent = new Intent(app, ClientFragmentActivity.class)
                .putExtra("app_setting", R.id.btnCompanySMS)
                .putExtra("number_value", number)
                .putExtra("show_sms_warning", !NumberUtil.isValidMobileNumber(number, app.getString(R.string.COUNTRY_CODE), true));
        return start(intent);
    }

    private void send(ClientFragmentActivity a, String message) {
        ((EditText) a.findViewById(R.id.smsText)).setText(message);
        click(a, R.id.btnSend);
    }

    private ClientFragmentActivity open(int setting) {
        return start(Screens.setting(setting));
    }

    /**
     * Every screen gets 100 ms to load before the test touches it.
     */
    private ClientFragmentActivity start(Intent intent) {
        ClientFragmentActivity a = screens.start(ClientFragmentActivity.class, intent);
        TestSupport.settle(100);
        return a;
    }

    private static void click(ClientFragmentActivity a, int id) {
        a.findViewById(id).performClick();
        // A short sleep, so work that the click started can begin before the next step.
        TestSupport.settle(50);
    }

    private static boolean visible(ClientFragmentActivity a, int id) {
        return a.findViewById(id).getVisibility() == android.view.View.VISIBLE;
    }

    /**
     * Relies on the group's children being the profile RadioButtons in order.
     */
    private static RadioButton profile(ClientFragmentActivity a, int index) {
        return (RadioButton) ((RadioGroup) a.findViewById(R.id.profileGroup)).getChildAt(index);
    }

    private static ListView list(ClientFragmentActivity a) {
        return (ListView) a.findViewById(R.id.screeningList);
    }

    private JsonObject settings() {
        return TestSupport.user(server, "alice").getAsJsonObject("settings");
    }

    /**
     * Returns null when the setting is missing or its value is JSON null, so a wait on a
     * not-yet-saved value simply keeps polling.
     */
    private String value(String name) {
        JsonObject value = settings().getAsJsonObject("namevalue." + name);
        return value == null || value.get("value").isJsonNull() ? null : value.get("value").getAsString();
    }

    /**
     * Throws a NullPointerException if the list is not in the user's settings.
     */
    private JsonArray entries(String name) {
        return settings().getAsJsonObject("namevaluelist." + name).getAsJsonArray("entries");
    }

    private JsonObject company() {
        return settings().getAsJsonObject("companyDisplayNumber");
    }
}
