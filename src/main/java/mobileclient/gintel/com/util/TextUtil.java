/*
 * Upper-cases only the first character of a string with the given locale, keeping the rest, and
 * returns null or empty text unchanged.
 */
package mobileclient.gintel.com.util;

import android.util.Log;

import java.util.Locale;

public class TextUtil {

    private static final String TAG = "TextUtil";

    public static String CapFirstLetter(String text, Locale locale) {
        Log.v(TAG, String.format("CapFirstLetter(%s)", text));
        if (text != null && text.length() > 0)
            return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
        else return text;
    }

}
