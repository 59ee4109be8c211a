/*
 * Tests ServiceNumbers' static lookups over two service numbers that are loaded from a cache file
 * before each test. The device is set offline, so doInBackground(410) reads the cache on the test
 * thread.
 */
package mobileclient.gintel.com.request;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.util.StorageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceNumbersTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ServiceNumbers.clearServiceNumbers();
        StorageUtil.writeToFile("ServiceNumbers", "{\"code\":200,\"serviceNumbers\":["
                + "{\"number\":\"4722990001\",\"name\":\"Support\",\"pattern\":\"queue\"},"
                + "{\"number\":\"4722990002\",\"name\":\"Sales\",\"pattern\":\"ivr\"}]}", context);
        TestSupport.setConnected(false);
        assertEquals(1, (int) new ServiceNumbers(context).doInBackground(410));
    }

    @Test
    public void firstServiceNumberMustHaveOneOfTheTags() {
        // Support comes first in the list but lacks the ivr tag, so Sales is returned; a tag that
        // no entry has gives null.
        assertEquals("4722990002", ServiceNumbers.getFirstServiceNumber(new String[]{"ivr", "other"}).getNumber());
        assertNull(ServiceNumbers.getFirstServiceNumber(new String[]{"other"}));
        // With no tags, the test only requires some known service number, not a particular one.
        assertTrue(ServiceNumbers.isServiceNumber(ServiceNumbers.getFirstServiceNumber(new String[0]).getNumber()));
    }

    @Test
    public void searchMatchesNumberOrNameIgnoringCase() {
        // An empty query returns both numbers. SUPP finds Support ignoring case, and 990002
        // matches only Sales' number.
        assertEquals(2, ServiceNumbers.getServiceNumbers("", context).size());
        assertEquals("Support", ServiceNumbers.getServiceNumbers("SUPP", context).get(0).getName());
        assertEquals("Sales", ServiceNumbers.getServiceNumbers("990002", context).get(0).getName());
    }
}
