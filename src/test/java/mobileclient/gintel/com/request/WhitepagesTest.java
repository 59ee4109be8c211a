/*
 * Runs Whitepages searches against a StubServer started for each test. The stub's search returns
 * the stored vCards whose name lines contain the query text or whose TEL lines contain its digits.
 * The task turns those vCards into SearchResult objects kept in a static list.
 */
package mobileclient.gintel.com.request;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.model.whitepages.SearchResult;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WhitepagesTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void vcardsBecomeOneResultPerNumberWithJoinedEmailsAndAddress() throws Exception {
        TestSupport.login(context, "alice", "alice123");

        // The matched vCards become three results here; the first carries Kari Hansen's mobile
        // number.
        assertEquals(1002, (int) new Whitepages("hansen", context).execute(1001).get());
        List<SearchResult> results = Whitepages.getResults();
        assertEquals(3, results.size());
        SearchResult kari = results.get(0);
        assertEquals("Kari", kari.getFirstName());
        assertEquals("Hansen", kari.getLastName());
        assertEquals("+4791234567", kari.getNumber());
        // Address parts are joined with <br /> tags.
        assertEquals("Kirkeveien 10<br />0368 Oslo<br /> Norway<br />", kari.getAddress());
        assertEquals("+4722112233", results.get(2).getNumber());
        // A result with no e-mail gets an empty string, not null.
        assertEquals("", results.get(2).getEmail());

        // A digit query matches through the TEL lines, and the several e-mail addresses of one
        // card are joined with commas.
        assertEquals(1002, (int) new Whitepages("98765432", context).execute(1001).get());
        assertEquals("ola@olsen.example,ola.olsen@work.example", Whitepages.getResults().get(0).getEmail());
    }

    @Test
    public void searchWithoutTheWhitePagesProductIsRefused() throws Exception {
        TestSupport.login(context, "bob", "bob123");
        // The stub answers 403 to whitepages requests from a user without the product it requires,
        // and the task then returns 1000 instead of 1002.
        assertEquals(1000, (int) new Whitepages("hansen", context).execute(1001).get());
    }
}
