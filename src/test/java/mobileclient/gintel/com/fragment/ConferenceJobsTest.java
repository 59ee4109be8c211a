/*
 * Tests the conferences tab and the reservation screen as alice against a local test server, which
 * starts with one reserved conference. Each test opens the reservation screen from the tab, fills
 * in participants, and reserves or resends. It then checks the snackbar message, the SMS and
 * e-mail lines in the server's outbox, and alice's reservedConferences list. The outbox shows what
 * the server was asked to send; the snackbar string shows which sends worked.
 */
package mobileclient.gintel.com.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.Screens;
import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.activity.ClientTabActivity;
import stubs.server.StubServer;

/** The conferences tab and the reservation screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {

    private StubServer server;
    private Application app;
    private JobScreens screens;
    private ClientTabActivity tabs;
    /**
     * Set in setUp once the tab is shown, so each test starts with the seeded list loaded.
     */
    private ConferencesFragment conferences;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        screens = new JobScreens();
        TestSupport.login(app, "alice", "alice123");
        tabs = screens.tabs();
        conferences = screens.tab(tabs, ConferencesFragment.class);
        // The seed's conference 900: +4721000500, PIN 4321
        TestSupport.waitUntil(() -> conferences.conferences.size() == 1);
    }

    @After
    public void tearDown() {
        screens.closeAll();
        server.stop();
    }

    @Test
    public void reservedConferencesAreListed() {
        assertEquals("900", conferences.conferences.get(0).getId());
        // A fresh row view built from the adapter; passing a null parent still gives a row that
        // can be searched by id.
        View row = ((ListView) conferences.getView().findViewById(R.id.conferencesList)).getAdapter().getView(0, null, null);
        // The number is shown without the country code and in pairs, with the PIN after it.
        assertEquals("Number: 21 00 05 00 PIN: 4321", ((TextView) row.findViewById(R.id.conferenceNumber)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.conferenceDate)).getText().toString().contains(".2027 "));
    }

    @Test
    public void reserveWithTwoParticipantsBySmsAndEmail() {
        conferences.getView().findViewById(R.id.btnAddConference).performClick();
        ClientFragmentActivity screen = screens.open(tabs);
        ReserveConferenceFragment reserve = (ReserveConferenceFragment) JobScreens.shown(screen);
        reserve.participantNumber.setText("+4791234567");
        reserve.participantEmail.setText("kari@example.com");
        // The add button stores the first participant and clears the fields; the second is left in
        // the fields and is still included when reserving, as the outbox shows.
        screen.findViewById(R.id.btnAddParticipant).performClick();
        reserve.participantNumber.setText("+4798765432");
        reserve.participantEmail.setText("ola@example.com");
        reserve.conferenceMessage.setText("Budget meeting");
        reserve.btnReserveConference.performClick();

        TestSupport.waitUntil(() -> JobScreens.snackbar(screen) != null);
        assertEquals(app.getString(R.string.conference_reserved_email_and_sms_sent), JobScreens.snackbar(screen));
        List<String> outbox = server.outbox();
        // Both numbers go in one SMS and both addresses in one e-mail, so the outbox holds two
        // lines, with the SMS first.
        assertEquals(2, outbox.size());
        assertTrue(outbox.get(0), outbox.get(0).startsWith("SMS from alice to [\"+4791234567\",\"+4798765432\"]: Budget meeting"));
        assertTrue(outbox.get(1), outbox.get(1).startsWith(
                "EMAIL from alice to [\"kari@example.com\",\"ola@example.com\"]: Conference invitation / Budget meeting"));
        assertTrue(outbox.get(1).contains("PIN: "));
        // Two reserved conferences: the seeded one and this new one.
        assertEquals(2, reservedOnServer().size());

        screens.back(screen, tabs);
        // Going back to the tab reloads the list, which now has two conferences.
        assertEquals(2, conferences.conferences.size());
    }

    @Test
    public void sendTheInvitationsOfAReservedConferenceAgain() {
        ListView list = conferences.getView().findViewById(R.id.conferencesList);
        Screens.clickRow(list, 0);
        // Tapping a row starts the reservation screen with the conference id as an extra.
        Intent intent = shadowOf(tabs).peekNextStartedActivity();
        assertEquals("900", intent.getStringExtra("conference_id"));
        ClientFragmentActivity screen = screens.open(tabs);
        ReserveConferenceFragment reserve = (ReserveConferenceFragment) JobScreens.shown(screen);
        // For an existing conference the reserve button turns into a send-invitations button.
        assertEquals(app.getString(R.string.send_invitations), reserve.btnReserveConference.getText().toString());
        assertEquals("Number: 21 00 05 00 PIN: 4321", ((TextView) reserve.getView().findViewById(R.id.conferenceNumber)).getText().toString());
        reserve.participantNumber.setText("+4791234567");
        reserve.chkSendEmail.setChecked(false);
        reserve.btnReserveConference.performClick();

        TestSupport.waitUntil(() -> JobScreens.snackbar(screen) != null);
        assertEquals(app.getString(R.string.conference_reserved_sms_sent), JobScreens.snackbar(screen));
        // The SMS text ends with the conference number in full digits, which differs from the
        // paired form shown on screen.
        assertTrue(server.outbox().get(0), server.outbox().get(0).endsWith("Number: 4721000500 PIN: 4321"));
        // Resending makes no new reservation; the list still holds only the seeded one.
        assertEquals(1, reservedOnServer().size());
        // The button is disabled after sending, so the invitations cannot be sent twice from this
        // screen.
        assertFalse(reserve.btnReserveConference.isEnabled());
    }

    @Test
    public void invalidEmailAddressesAreLeftOutAndNoValidOneFails() {
        conferences.getView().findViewById(R.id.btnAddConference).performClick();
        ClientFragmentActivity screen = screens.open(tabs);
        ReserveConferenceFragment reserve = (ReserveConferenceFragment) JobScreens.shown(screen);
        reserve.participantEmail.setText("kari@example.com");
        screen.findViewById(R.id.btnAddParticipant).performClick();
        // An address without "@" is invalid; it is dropped, so only the valid address gets the
        // e-mail.
        reserve.participantEmail.setText("ola(at)example");
        reserve.chkSendSMS.setChecked(false);
        reserve.btnReserveConference.performClick();
        TestSupport.waitUntil(() -> JobScreens.snackbar(screen) != null);
        assertEquals(app.getString(R.string.conference_reserved_email_sent), JobScreens.snackbar(screen));
        assertTrue(server.outbox().get(0), server.outbox().get(0).startsWith("EMAIL from alice to [\"kari@example.com\"]:"));
        screens.back(screen, tabs);

        // Only an invalid address and no number: neither the e-mail nor the SMS can go
        conferences.getView().findViewById(R.id.btnAddConference).performClick();
        ClientFragmentActivity second = screens.open(tabs);
        reserve = (ReserveConferenceFragment) JobScreens.shown(second);
        reserve.participantEmail.setText("ola(at)example");
        // With only an invalid address and SMS left on but no number, both sends fail.
        reserve.btnReserveConference.performClick();
        TestSupport.waitUntil(() -> JobScreens.snackbar(second) != null);
        assertEquals(app.getString(R.string.conference_reserved_email_and_sms_failed), JobScreens.snackbar(second));
        assertEquals(1, server.outbox().size());
        // The reservation is still made although both sends failed: the seeded conference plus two
        // new ones makes 3, while the outbox keeps its single entry.
        assertEquals(3, reservedOnServer().size());
        assertFalse(reserve.btnReserveConference.isEnabled());
    }

    private JsonArray reservedOnServer() {
        return TestSupport.user(server, "alice").getAsJsonObject("lists").getAsJsonArray("reservedConferences");
    }
}
