/*
 * Writes and reads a whole string as UTF-8 in a file in the app's private storage, opened through
 * the Context. A write replaces any earlier content, since MODE_PRIVATE does not append. A failed
 * write is reported to Crashlytics and dropped, while a failed read is only logged and gives null,
 * so callers must check for null.
 */
package mobileclient.gintel.com.util;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Offline cache: the last server answer of each kind, kept in the app's private files.
 */
public class StorageUtil {

    private static final String TAG = "StorageUtil";

    /**
     * Null data throws a NullPointerException in getBytes, which the catch below reports to
     * Crashlytics like any other failure.
     */
    public static void writeToFile(String fileName, String data, Context context) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns null when the file is missing or unreadable.
     */
    public static String readFromFile(String fileName, Context context) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // All bytes are gathered before decoding once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing file throws FileNotFoundException from openFileInput and ends up here,
            // logged only at debug level.
            Log.d(TAG, e.toString());
        }
        return null;
    }
}
