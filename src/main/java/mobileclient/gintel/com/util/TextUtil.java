package mobileclient.gintel.com.util;

import android.util.Log;

import java.util.Locale;

public class TextUtil {

    private static final String TAG = "TextUtil";

    /**
     * Uppercases the first character with the given locale's rules. Null is returned unchanged.
     */
    public static String CapFirstLetter(String number, Locale locale) {
        Log.v(TAG, String.format("CapFirstLetter(%s)", number));
        if (number != null && number.length() > 0)
            return number.substring(0, 1).toUpperCase(locale) + number.substring(1);
        else return number;
    }

}
