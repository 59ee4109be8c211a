/*
 * Asks a store lookup service whether a newer build of this app exists. The URL is a string
 * resource with the package name appended, and the JSON reply must carry its own code of 200 and a
 * higher versionCode. getInstance builds one instance on the first call, from the application
 * context, and ignores the contexts passed by later callers.
 */
package mobileclient.gintel.com.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import mobileclient.gintel.com.R;

/**
 * Compares the installed version with the one the app store offers.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";
    /**
     * Milliseconds, applied separately to the connect and the read timeouts.
     */
    private static final int TIMEOUT = 3000;

    private static AppUtil instance;

    private final Context mContext;

    private AppUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AppUtil getInstance(Context context) {
        if (instance == null) instance = new AppUtil(context);
        return instance;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * True when the store's versionCode is above the installed one; false on any failure.
     */
    public boolean isNewerVersionAvailable() {
        HttpURLConnection connection = null;
        try {
            int installed = mContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            connection = (HttpURLConnection) new URL(mContext.getString(R.string.app_store_url) + getPackageName()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A non-200 HTTP status returns false before the body is read.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) return false;
            JsonObject store = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Example: installed 41 and store 42 gives true; store 41 gives false.
            return store.get("code").getAsInt() == HttpsURLConnection.HTTP_OK
                    && store.get("versionCode").getAsInt() > installed;
        } catch (Exception e) {
            // Timeouts, a missing package, bad JSON or an absent field (get returns null, so
            // getAsInt throws) all land here and end in false.
            Log.d(TAG, e.toString());
        } finally {
            // Runs on every path, including the early false return and exceptions.
            if (connection != null) connection.disconnect();
        }
        return false;
    }
}
