/*
 * Picks the first screen from the default SharedPreferences. With a stored session it logs in
 * again (109), loads the skills (308) on 100 or 102, then opens ClientTabActivity. Without one, it
 * opens LoginActivity at once. requestedTask routes each MessageEvent to whichever phase is
 * waiting. Codes not listed in a phase's switch are ignored. Every screen it opens comes with
 * finishing the splash.
 */
package mobileclient.gintel.com.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.Queues;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Launcher. A user still logged on is logged in again with the stored key and gets the skills
 * loaded before the tabs open, since ClientTabActivity fixes its tabs when it is created.
 * Everyone else goes to the login screen.
 */
public class SplashScreen extends AppCompatActivity {

    /* Class TAG */
    private static String TAG = "SplashScreen";
    int requestedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String login = app_prefs.getString("login", null);
        String userKey = app_prefs.getString("user_key", null);

        // All three are required: a stored login without a user key still goes to the login form.
        if (app_prefs.getBoolean("logged_on", false) && login != null && userKey != null) {
            // Registered until destroyed, so a result arriving while paused is not lost
            EventBus.getDefault().register(this);
            // The state is set before the request starts, so its result is handled by the 109
            // branch.
            requestedTask = 109;
            new Authentication(login, userKey, this).execute(109);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        // On the path straight to the login form the activity never registered, hence the check.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent msgEvent) {
        Log.d(TAG, "onTaskCompleted(" + msgEvent.getEvent() + ")");
        int eventCode = msgEvent.getEvent();
        if (requestedTask == 109) {
            switch (eventCode) {
                case 100:
                case 102:
                    // The state switches before Queues starts, so its result is read as a skills
                    // result.
                    requestedTask = 308;
                    new Queues(this).execute(308);
                    break;
                case 0:
                case 104:
                case 105:
                case 106:
                    // These login results send the user to the form to log in by hand.
                    openActivity(LoginActivity.class);
                    break;
            }
        } else if (requestedTask == 308) {
            switch (eventCode) {
                case 0:
                case 1:
                case 103:
                case 104:
                case 300:
                    openActivity(ClientTabActivity.class);
                    break;
            }
        }
    }

    private void openActivity(Class<?> activity) {
        // The state resets to 0, so a later event matches neither branch and cannot open a second
        // screen.
        requestedTask = 0;
        Intent intent = new Intent(this.getApplicationContext(), activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
