/*
 * Tests of Contacts' static presence mapping and of its offline path, which reads a cached contact
 * list from storage. setUp empties the static contact store so that each test starts with no
 * contacts.
 */
package mobileclient.gintel.com.request;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.model.directory.EndUser;
import mobileclient.gintel.com.util.StorageUtil;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Contacts.clearContacts();
    }

    /**
     * Builds a contact with only the call states and triggering flag that getStatus reads.
     */
    private static EndUser user(int inbound, int outbound, boolean triggering) {
        EndUser endUser = new EndUser();
        endUser.setInboundState((short) inbound);
        endUser.setOutboundState((short) outbound);
        endUser.setInboundTriggering(triggering);
        return endUser;
    }

    @Test
    public void presenceFollowsTheHigherStateOfTheTwoDirections() {
        // Each pair of inbound and outbound states maps to one code. (0,3) and (11,0) both give
        // 413, so either direction can set the result.
        assertEquals(401, Contacts.getStatus(user(-1, 0, true)));
        assertEquals(403, Contacts.getStatus(user(2, 7, true)));
        assertEquals(413, Contacts.getStatus(user(0, 3, true)));
        assertEquals(413, Contacts.getStatus(user(11, 0, true)));
        assertEquals(402, Contacts.getStatus(user(-1, -2, true)));
        assertEquals(414, Contacts.getStatus(user(-2, -2, true)));
        assertEquals(404, Contacts.getStatus(user(5, 0, true)));
    }

    @Test
    public void presenceIsNotTriggeringWhenNeitherDirectionTriggers() {
        // With triggering false, this inbound state gives 407.
        assertEquals(407, Contacts.getStatus(user(3, 0, false)));
    }

    @Test
    public void offlineContactsComeFromTheCacheAndFilterByNumberOrName() {
        // The cache is written under the name the task reads when offline.
        StorageUtil.writeToFile("Contacts", "{\"code\":200,\"contactList\":["
                + "{\"firstName\":\"Ann\",\"lastName\":\"Berg\",\"fullNumber\":\"4722000001\",\"login\":\"ann\"},"
                + "{\"firstName\":\"Bo\",\"lastName\":\"Dahl\",\"fullNumber\":\"4722000002\",\"login\":\"bo\"}]}", context);
        TestSupport.setConnected(false);

        // doInBackground runs directly on the test thread and returns 1 for the cached load.
        assertEquals(1, (int) new Contacts(null, context).doInBackground(408));

        // 22000 occurs inside both full numbers, while DAHL matches only Bo's last name, so name
        // matching ignores case.
        assertEquals(2, Contacts.getCompanyContacts("22000", context).size());
        List<EndUser> byName = Contacts.getCompanyContacts("DAHL", context);
        assertEquals(1, byName.size());
        assertEquals("bo", byName.get(0).getLogin());
        // The offline load also fills the lookup by login.
        assertEquals("4722000001", Contacts.getOnlineContactUsingLogin("ann").getFullNumber());
    }
}
