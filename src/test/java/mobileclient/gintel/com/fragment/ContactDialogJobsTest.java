/*
 * Tests the contact dialog that opens from the contacts tab, using ClientTabTestBase to log in as
 * alice and start the tab screen. It checks a colleague's presence and absence, the click-to-call
 * request and its chosen number on the server, and the call and SMS intents sent to the phone. It
 * also covers taking a picture for alice's own contact and storing it on the server. The dialogs
 * are child fragments of the contacts fragment, so openContact keeps its child FragmentManager in
 * a field for later lookups.
 */
package mobileclient.gintel.com.fragment;

import static mobileclient.gintel.com.Screens.contactList;
import static mobileclient.gintel.com.Screens.find;
import static mobileclient.gintel.com.Screens.fragment;
import static mobileclient.gintel.com.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.request.AbsenceReasons;

@RunWith(RobolectricTestRunner.class)
public class ContactDialogJobsTest extends ClientTabTestBase {

    /**
     * Set by openContact; later dialog lookups in the same test depend on it.
     */
    private FragmentManager contactsManager;

    /** Opens the contact dialog from the company list, as a tap on the row does. */
    private ContactDialogFragment openContact(String name) {
        ContactsFragment contacts = tab(ContactsFragment.class);
        contactsManager = contacts.getChildFragmentManager();
        // Waits for the named row in the company list, taps it, and then finds the dialog in the
        // contacts fragment's child manager.
        click(contactList(contacts), name);
        return fragment(contactsManager, ContactDialogFragment.class);
    }

    @Test
    public void presenceAndAbsenceAreShown() throws Exception {
        open("alice", "alice123");
        // The absence text needs reason 1 in the cache, so this waits until the reasons are
        // loaded.
        waitUntil(() -> AbsenceReasons.getAbsenceReason(1) != null);
        ContactDialogFragment dialog = openContact("Carol Christensen");
        ImageView status = dialog.getView().findViewById(R.id.status);
        TextView absenceInfo = dialog.getView().findViewById(R.id.absenceInfo);

        waitUntil(() -> status.getVisibility() == View.VISIBLE && absenceInfo.getText().toString().startsWith("Meeting"));
        // An absent contact shows the unavailable phone icon; the check compares the resource id
        // the drawable was made from.
        assertEquals(R.drawable.ic_phone_unavailable, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void clickToCallUsesTheChosenDisplayNumber() throws Exception {
        open("alice", "alice123");
        ContactDialogFragment dialog = openContact("Bob Berg");
        dialog.getView().findViewById(R.id.btnClickToCall).performClick();
        // The number list is a separate dialog fragment that can be added before its Dialog
        // exists, so both are waited for.
        waitUntil(() -> find(contactsManager, ListDialogFragment.class) != null
                && find(contactsManager, ListDialogFragment.class).getDialog() != null);
        ListView numbers = ((AlertDialog) find(contactsManager, ListDialogFragment.class).getDialog()).getListView();
        // The list offers two display numbers; the row labelled Support is chosen.
        assertEquals(2, numbers.getAdapter().getCount());

        click(numbers, "Support");
        waitUntil(() -> server.state().getAsJsonArray("calls").size() > 0);
        JsonElement call = server.state().getAsJsonArray("calls").get(0);
        // The chosen display number is sent as genericNumber, and the dialled number is Bob's.
        assertEquals("4721000300", call.getAsJsonObject().get("genericNumber").getAsString());
        assertTrue(call.toString(), call.getAsJsonObject().get("dialledNumber").getAsString().endsWith("21000102"));
        // After the call request, the contact dialog is closed.
        waitUntil(() -> find(contactsManager, ContactDialogFragment.class) == null);
    }

    @Test
    public void callFromThePhone() throws Exception {
        // The permission is granted before the screen opens, so the call goes straight out as
        // ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        open("alice", "alice123");
        ContactDialogFragment dialog = openContact("Bob Berg");
        dialog.getView().findViewById(R.id.btnCall).performClick();

        // Other launches, such as permission requests, are skipped until the call intent comes up.
        Intent call = started(Intent.ACTION_CALL);
        // Only digits are compared, so any formatting in the tel: URI does not matter.
        assertTrue(call.getDataString(), call.getData().getSchemeSpecificPart().replaceAll("\\D", "").endsWith("21000102"));
    }

    @Test
    public void smsFromThePhoneGoesToTheMobile() throws Exception {
        open("alice", "alice123");
        ContactDialogFragment dialog = openContact("Bob Berg");
        dialog.getView().findViewById(R.id.btnPhoneSMS).performClick();

        // The phone SMS is sent to Bob's mobile number, not to the number that is called.
        assertEquals("smsto:+4790000102", started(Intent.ACTION_SENDTO).getDataString());
    }

    @Test
    public void ownPictureIsTakenAndStoredOnTheServer() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registering an activity for the capture action lets the app resolve it and start the
        // camera for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        open("alice", "alice123");
        ContactDialogFragment dialog = openContact("Alice Andersen");
        dialog.getView().findViewById(R.id.contactImage).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // An 8x8 bitmap returned in the "data" extra takes the place of the camera result the app
        // reads.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        // The upload is done once the server's images object holds an entry under "1"; the
        // dialog's image must then be set.
        waitUntil(() -> server.state().getAsJsonObject("images").has("1"));
        assertNotNull(((ImageView) dialog.getView().findViewById(R.id.contactImage)).getDrawable());
    }
}
