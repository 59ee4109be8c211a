/*
 * Checks EndUserNumbers' offline loading: two cached files are read by two task codes, then the
 * static lookups are queried and cleared.
 */
package mobileclient.gintel.com.request;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobileclient.gintel.com.TestSupport;
import mobileclient.gintel.com.util.StorageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EndUserNumbersTest {

    @Test
    public void offlineListsComeFromTheCacheWithPrivateAndBusinessByCategory() {
        Context context = RuntimeEnvironment.getApplication();
        EndUserNumbers.clearEndUserNumbers();
        // Each of the two cache files is read by one of the two task codes below.
        StorageUtil.writeToFile("EndUserNumbers", "{\"code\":200,\"endUserNumbers\":["
                + "{\"fullNumber\":\"4722001234\"},{\"fullNumber\":\"4791234567\"}]}", context);
        StorageUtil.writeToFile("EndUserAccessList", "{\"code\":200,\"endUserAccessList\":["
                + "{\"number\":\"4741234567\",\"category\":0},{\"number\":\"4722001234\",\"category\":1}]}", context);
        // Offline, the tasks read these files instead of the server.
        TestSupport.setConnected(false);

        assertEquals(1, (int) new EndUserNumbers(context).doInBackground(560));
        assertEquals(1, (int) new EndUserNumbers(context).doInBackground(595));

        // The filter is a substring match on the full number: 9123 occurs only in 4791234567, and
        // an empty filter returns both numbers.
        assertEquals("4791234567", EndUserNumbers.getEndUserNumbers("9123").get(0).getFullNumber());
        assertEquals(2, EndUserNumbers.getEndUserNumbers("").size());
        assertTrue(EndUserNumbers.hasPrivateNumber());
        // The category 0 entry is taken as the private number and the category 1 entry as the
        // business number.
        assertEquals("4741234567", EndUserNumbers.getPrivateNumber());
        assertEquals("4722001234", EndUserNumbers.getBusinessNumber());
        // 2200 occurs only in the category 1 entry, 4722001234.
        assertEquals(1, EndUserNumbers.getEndUserAccessList("2200").size());

        // the next user starts without them
        EndUserNumbers.clearEndUserNumbers();
        // Clearing also drops both derived numbers.
        assertFalse(EndUserNumbers.hasPrivateNumber());
        assertNull(EndUserNumbers.getBusinessNumber());
    }
}
