/*
 * Converts phone numbers between display, dialing, storage and E.164 forms, and tests for mobile
 * numbers, all through libphonenumber parsing against a region code. Each public formatter first
 * runs normalizeNumber when its isE164 flag is set, then parses the possibly normalized string
 * with the same region. Every method catches parsing failures and falls back to an unformatted
 * string, or to false for the mobile test, so callers get a value back rather than an exception.
 */
package mobileclient.gintel.com.util;

import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class NumberUtil {

    private static final String TAG = "NumberUtil";

    /**
     * Numbers valid for the region get national format, others international; e.g. '2015550123'
     * with 'US' gives '(201) 555-0123'. On failure the string returned is number after any
     * normalization.
     */
    public static String formatNumberForDisplay(String number, String countryCode, boolean isE164) {
        Log.v(TAG, String.format("formatNumberforDisplay(%s, %s)", number, countryCode));
        String result = number;
        try {
            if (isE164) number = normalizeNumber(number, countryCode);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber n = phoneUtil.parse(number, countryCode);
            PhoneNumberUtil.PhoneNumberFormat format = PhoneNumberUtil.PhoneNumberFormat.NATIONAL;
            if (!phoneUtil.isValidNumberForRegion(n, countryCode))
                format = PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
            result = phoneUtil.format(n, format);
            Log.v(TAG, String.format("displayable number '%s'", result));
        } catch (Exception e) {
            result = number;
            Log.e(TAG, String.format("Failed to format '%s' with country code '%s'", result, countryCode), e);
        }
        return result;
    }

    /**
     * Null or empty input is returned unchanged. An empty result, which the library gives when the
     * number can't be dialed from the region, falls back to the original number; if parsing fails
     * after normalization, the normalized string is returned instead.
     */
    public static String formatNumberForMobileDialing(String number, String countryCode, boolean isE164) {
        Log.v(TAG, String.format("formatNumberForMobileDialing(%s, %s)", number, countryCode));
        if (number != null && number.length() != 0) {
            String phone = "";
            try {
                phone = isE164 ? normalizeNumber(number, countryCode) : number;
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber n = phoneUtil.parse(phone, countryCode);
                phone = phoneUtil.formatNumberForMobileDialing(n, countryCode, true);
                Log.v(TAG, String.format("displayable number '%s'", phone));
            } catch (Exception e) {
                Log.e(TAG, String.format("Failed to format '%s' with country code '%s'", number, countryCode), e);
            }
            return phone != null && !phone.equals("") ? phone : number;
        } else {
            return number;
        }
    }

    /**
     * Stores numbers as E.164 without the leading '+', e.g. '2015550123' with 'US' becomes
     * '12015550123'; no validity check is made, so any parseable input is converted.
     */
    public static String formatNumberForDatabase(String number, String countryCode, boolean isE164) {
        Log.v(TAG, String.format("formatNumberForDatabase(%s, %s)", number, countryCode));
        if (number != null && number.length() != 0) {
            String result = number;
            try {
                if (isE164) number = normalizeNumber(number, countryCode);
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber n = phoneUtil.parse(number, countryCode);
                result = phoneUtil.format(n, PhoneNumberUtil.PhoneNumberFormat.E164);
                if (result.startsWith("+")) result = result.substring(1);
                Log.v(TAG, String.format("database number %s", result));
            } catch (Exception e) {
                result = number;
                Log.e(TAG, String.format("Failed to format '%s' with country code '%s'", result, countryCode), e);
            }
            return result;
        } else {
            return number;
        }
    }

    /**
     * Unlike formatNumberForDatabase this keeps the '+' (giving '+12015550123') and converts only
     * numbers valid for the region; other numbers come back as given, after normalization when
     * isE164 is set.
     */
    public static String formatNumberToE164(String number, String countryCode, boolean isE164) {
        Log.v(TAG, String.format("formatNumberForDatabase(%s, %s)", number, countryCode));
        if (number != null && number.length() != 0) {
            String result = number;
            try {
                if (isE164) number = normalizeNumber(number, countryCode);
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber n = phoneUtil.parse(number, countryCode);
                if (!phoneUtil.isValidNumberForRegion(n, countryCode)) {
                    Log.v(TAG, String.format("'%s' is not a valid number for country code '%s'", number, countryCode));
                    return number;
                }
                result = phoneUtil.format(n, PhoneNumberUtil.PhoneNumberFormat.E164);
                Log.v(TAG, String.format("E164 number %s", result));
            } catch (Exception e) {
                result = number;
                Log.e(TAG, String.format("Failed to format '%s' with country code '%s'", result, countryCode), e);
            }
            return result;
        } else {
            return number;
        }
    }

    /**
     * Validity here is isValidNumber, which checks the number against the country it parsed to
     * rather than requiring it to belong to countryCode; valid numbers come back in E.164.
     */
    public static String normalizeNumber(String number, String countryCode) {
        Log.v(TAG, String.format("normalizeNumber(%s)", number));
        String result = number;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber n = phoneUtil.parse(number, countryCode);

            if (!phoneUtil.isValidNumber(n)) {
                // A bare number that may already include a country calling code is retried with
                // '+'; input starting with '+' or '00' skips this, which also ends the recursion.
                // If the '+' form is valid the recursive call returns its E.164, e.g. for a region
                // where '12015550123' is not valid, '+12015550123' is; otherwise the '+' form is
                // returned in international format.
                if (number != null && !number.equals("") && !number.startsWith("+") && !number.startsWith("00")) {
                    Phonenumber.PhoneNumber withPlus = phoneUtil.parse("+" + number, countryCode);
                    if (phoneUtil.isValidNumber(withPlus)) {
                        return normalizeNumber("+" + number, countryCode);
                    } else {
                        result = phoneUtil.format(withPlus, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    }
                }
                Log.v(TAG, String.format("'%s' is not a valid number for country code '%s'", result, countryCode));
                return result;
            }
            result = phoneUtil.format(n, PhoneNumberUtil.PhoneNumberFormat.E164);
            Log.v(TAG, String.format("E164 number %s", result));
        } catch (Exception e) {
            // Parse failures, including null or empty input, return the input unchanged, since
            // result is only reassigned right before a successful return.
            Log.e(TAG, String.format("Failed to format '%s' with country code '%s'", result, countryCode), e);
        }
        return result;
    }


    /**
     * True only when the library reports type MOBILE; types such as FIXED_LINE_OR_MOBILE, null or
     * empty input and parse failures all give false.
     */
    public static boolean isValidMobileNumber(String number, String countryCode, boolean isE164) {
        Log.v(TAG, String.format("isValidMobileNumber(%s)", number));
        if (number != null && number.length() != 0) {
            try {
                if (isE164) number = normalizeNumber(number, countryCode);
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber n = phoneUtil.parse(number, countryCode);
                PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(n);
                if (type == PhoneNumberUtil.PhoneNumberType.MOBILE)
                    Log.v(TAG, String.format("'%s' is a mobile mobile number for '%s'", number, countryCode));
                else
                    Log.v(TAG, String.format("'%s' is not a mobile mobile number for '%s'", number, countryCode));
                return type == PhoneNumberUtil.PhoneNumberType.MOBILE;
            } catch (Exception e) {
                Log.e(TAG, String.format("Failed to identify number '%s' with country code '%s'", number, countryCode), e);
                return false;
            }
        } else return false;
    }
}
