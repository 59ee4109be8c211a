/*
 * Simulates incoming calls by broadcasting ACTION_PHONE_STATE_CHANGED and draining the main
 * looper, then inspects the NumberLookupLayout views held by Robolectric's window manager. setUp
 * logs in with cleared preferences and allows overlays. tearDown broadcasts IDLE first, before it
 * closes screens and stops the server. ring first tells StubServer about the call, then broadcasts
 * RINGING, expects exactly one overlay and waits for its lookup text to fill. An overlay appears
 * only when the "show_number_lookup" preference is on, which showNumberLookup or the settings
 * screen sets.
 */
package mobileclient.gintel.com.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.activity.ClientTabActivity;
import mobileclient.gintel.com.request.Contacts;
import mobileclient.gintel.com.view.NumberLookupLayout;
import stubs.server.StubServer;

/** The phone rings (Robolectric's phone-state broadcast) while the stand-in rings alice. */
@RunWith(RobolectricTestRunner.class)
public class NumberLookupJobsTest {

    private StubServer server;
    private Context context;
    private final Screens screens = new Screens();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
        TestSupport.clearPrefs(context);
        TestSupport.login(context, "alice", "alice123");
        // Lets the app draw overlays unless a test turns this off.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // A ring left over from the test is ended first, before screens close and the server
        // stops.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        screens.closeAll();
        server.stop();
    }

    /**
     * Sends the state and the incoming number (null for IDLE). Idling the main looper runs the
     * receiver, so any overlay change has happened by the time this returns.
     */
    private void phone(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the lookup overlays among all views added through the window manager.
     */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof NumberLookupLayout) overlays.add(view);
        }
        return overlays;
    }

    /** Rings alice from the number and returns the overlay's text. */
    private String ring(String from) {
        server.ringUser("alice", from, 2);
        phone(TelephonyManager.EXTRA_STATE_RINGING, from);
        // Exactly one overlay, so a second ring must replace the first rather than add another.
        assertEquals(1, overlays().size());
        TextView lookup = overlays().get(0).findViewById(R.id.lookup);
        // The lookup text arrives asynchronously, after the overlay is shown.
        TestSupport.waitUntil(() -> lookup.getText().length() > 0);
        return lookup.getText().toString();
    }

    private void showNumberLookup() {
        // commit writes synchronously, so the next broadcast already sees the setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_number_lookup", true).commit();
    }

    @Test
    public void ringingWhitePagesNumberShowsItsName() {
        showNumberLookup();
        assertTrue(ring("+4798765432").startsWith("Olsen Ola"));

        // Transfer opens the main tab activity and removes the overlay.
        overlays().get(0).findViewById(R.id.btnTransfer).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ClientTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void ringingUnknownNumberOrCompanyContactShowsUnknownOrContactName() throws Exception {
        showNumberLookup();
        // Loads the company contacts first, blocking on get(), so a company number can be named
        // from them.
        new Contacts(null, context).execute(408).get();

        assertEquals(context.getString(R.string.unknown), ring("+4799887766"));
        // Close removes the overlay.
        overlays().get(0).findViewById(R.id.btnClose).performClick();
        assertTrue(overlays().isEmpty());

        assertEquals("Dave Dahl", ring("+4721000104"));
        // The call ending removes the overlay.
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void lookupAnswersLaterAndASecondCallReplacesTheOverlay() {
        showNumberLookup();
        server.ringUser("alice", "+4798765432", 2);
        // A layout built directly starts with empty text and fills it once the lookup answers.
        TextView lookup = new NumberLookupLayout("+4798765432", context).findViewById(R.id.lookup);
        assertEquals("", lookup.getText().toString());
        TestSupport.waitUntil(() -> lookup.getText().toString().startsWith("Olsen Ola"));

        ring("+4798765432");
        // ring's one-overlay check here shows that the second call replaced the first overlay.
        ring("+4799887766");
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void overlayNotShownWithSettingOff() {
        server.ringUser("alice", "+4798765432", 2);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4798765432");
        // Without the preference, a ring adds no overlay.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void settingAndPositionSavedAndUsed() {
        // Turned off, so switching on has to ask for the permission first.
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = screens.start(ClientFragmentActivity.class, Screens.setting(R.id.numberLookupSettings));
        SwitchCompat showSwitch = activity.findViewById(R.id.showNumberLookup);
        // the CustomFont views show the font that ships in assets
        assertEquals("fonts/custom.ttf", ((ShadowLegacyTypeface) Shadow.extract(showSwitch.getTypeface())).getFontDescription().getFamilyName());

        // switching on first asks for the overlay permission
        showSwitch.performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The switch stays off while the permission request is open.
        assertFalse(showSwitch.isChecked());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is CANCELED, yet the switch turns on, because canDrawOverlays was made
        // true just before. The outcome follows the permission, not the result code.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(showSwitch.isChecked());

        activity.findViewById(R.id.positionBottom).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_number_lookup", false));
        // Choosing the bottom position stores "Bottom" and leaves the show setting on.
        assertEquals("Bottom", PreferenceManager.getDefaultSharedPreferences(context).getString("display_position", null));

        server.ringUser("alice", "+4798765432", 2);
        phone(TelephonyManager.EXTRA_STATE_RINGING, "+4798765432");
        // The stored "Bottom" places the overlay with Gravity.BOTTOM.
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).gravity);
    }
}
