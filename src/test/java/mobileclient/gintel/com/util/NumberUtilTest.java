/*
 * Tests NumberUtil's formatting with NO as the home region, covering display, database and E.164
 * forms, normalising, mobile checks and the dialing format.
 */
package mobileclient.gintel.com.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NumberUtilTest {

    @Test
    public void displayIsNationalForHomeNumbersAndInternationalForOthers() {
        // A +47 number is shown nationally without its prefix; 0046 is read as an international
        // prefix and shown as +46.
        assertEquals("22 33 44 55", NumberUtil.formatNumberForDisplay("+4722334455", "NO", true));
        assertEquals("+46 8 123 456 78", NumberUtil.formatNumberForDisplay("0046812345678", "NO", true));
    }

    @Test
    public void databaseFormatIsE164WithoutPlus() {
        // The database form is E.164 without the plus; an empty input gives an empty output.
        assertEquals("4722334455", NumberUtil.formatNumberForDatabase("22 33 44 55", "NO", false));
        assertEquals("", NumberUtil.formatNumberForDatabase("", "NO", false));
    }

    @Test
    public void e164KeepsNumbersOfOtherRegionsAsGiven() {
        // A local number gets +47, but a number written with 0046 is returned unchanged, spaces
        // included.
        assertEquals("+4722334455", NumberUtil.formatNumberToE164("22334455", "NO", false));
        assertEquals("0046 8 123 456 78", NumberUtil.formatNumberToE164("0046 8 123 456 78", "NO", false));
    }

    @Test
    public void normalizeRetriesInvalidNumberAsInternational() {
        // 46812345678 is not valid as a national number, so it is retried with a plus and becomes
        // a +46 number; 22334455 is valid nationally and gets +47.
        assertEquals("+46812345678", NumberUtil.normalizeNumber("46812345678", "NO"));
        assertEquals("+4722334455", NumberUtil.normalizeNumber("22334455", "NO"));
    }

    @Test
    public void onlyMobileTypeIsValidMobile() {
        // 91234567 passes and 22334455 fails; null gives false rather than an exception.
        assertTrue(NumberUtil.isValidMobileNumber("91234567", "NO", false));
        assertFalse(NumberUtil.isValidMobileNumber("22334455", "NO", false));
        assertFalse(NumberUtil.isValidMobileNumber(null, "NO", false));
    }

    @Test
    public void mobileDialingUsesTheDialingFormat() {
        // Home-region numbers get the national dialing layout, while others keep the international
        // one.
        assertEquals("912 34 567", NumberUtil.formatNumberForMobileDialing("+4791234567", "NO", true));
        assertEquals("+46 8 123 456 78", NumberUtil.formatNumberForMobileDialing("+46812345678", "NO", true));
        assertEquals("22 33 44 55", NumberUtil.formatNumberForMobileDialing("22334455", "NO", false));
    }
}
