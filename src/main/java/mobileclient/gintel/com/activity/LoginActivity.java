/*
 * Runs the login screen as a small state machine held in requestedTask. Each button sets 109, 111
 * or 112 and starts Authentication with the typed login and password. The result comes back as a
 * MessageEvent on the EventBus. Results 100 and 102 switch the state to 308 and start the Queues
 * request. The other listed results become Snackbar messages. In state 308, the listed Queues
 * results open ClientTabActivity and all other codes are ignored. The subscription exists only
 * while the activity is resumed.
 */
package mobileclient.gintel.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.Queues;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Login form with the two ways to get a forgotten password. After a login (also offline) the
 * skills are loaded before the tabs open, since ClientTabActivity fixes its tabs when created.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /* Class TAG */
    private static String TAG = "LoginActivity";
    LinearLayout activityLayout;
    EditText loginText;
    EditText passwordText;
    /**
     * Each message replaces the Snackbar held here.
     */
    Snackbar snackbar;
    /* The operation whose result is awaited; 308 once logged in */
    int requestedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activityLayout = (LinearLayout) findViewById(R.id.loginActivityLayout);
        loginText = (EditText) findViewById(R.id.login);
        passwordText = (EditText) findViewById(R.id.password);

        // All three buttons share onClick, which tells them apart by view id.
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnResetPassword).setOnClickListener(this);
        findViewById(R.id.btnSendPassword).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // While paused, no MessageEvent reaches this activity.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The chosen code stays in requestedTask, so the result handler can tell a login (109)
        // from a password request, as at 105.
        switch (v.getId()) {
            case R.id.btnLogin:
                requestedTask = 109;
                break;
            case R.id.btnResetPassword:
                requestedTask = 111;
                break;
            case R.id.btnSendPassword:
                requestedTask = 112;
                break;
        }
        // Only the login is trimmed; the password is sent exactly as typed, so its leading or
        // trailing spaces are kept.
        new Authentication(loginText.getText().toString().trim(), passwordText.getText().toString(),
                this).execute(requestedTask);
    }

    @Subscribe
    public void onEvent(MessageEvent msgEvent) {
        Log.d(TAG, "onTaskCompleted(" + msgEvent.getEvent() + ")");
        int eventCode = msgEvent.getEvent();

        // Whatever the skills request gives, the tabs open: without skills there is no queue tab
        if (requestedTask == 308) {
            switch (eventCode) {
                case 0:
                case 1:
                case 103:
                case 104:
                case 300:
                    openClientTabActivity();
                    break;
            }
            // Returning here stops a Queues result from reaching the login messages below. Without
            // it, 104 would also show an error.
            return;
        }

        switch (eventCode) {
            case 100:
            case 102:
                // The state changes before the request starts, so its result is routed to the 308
                // branch.
                requestedTask = 308;
                new Queues(this).execute(308);
                break;
            case 104:
                // The same code 104 reads as a wrong login after request 109 and as an
                // unauthorized action after 111 or 112.
                showMessage(requestedTask == 109 ? R.string.error_wrong_login : R.string.error_unauthorized_action);
                break;
            case 105:
                showMessage(R.string.error_login_forbidden);
                break;
            case 0:
            case 106:
                showMessage(R.string.error_login_failed);
                break;
            case 1:
                showMessage(R.string.no_internet);
                break;
            case 107:
                showMessage(R.string.password_sent);
                break;
            case 108:
                showMessage(R.string.error_unknown_user);
                break;
            case 113:
                showMessage(R.string.error_password_not_sent);
                break;
        }
    }

    private void showMessage(int resId) {
        snackbar = Snackbar.make(activityLayout, this.getString(resId), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    private void openClientTabActivity() {
        // The state resets to 0, so a late event can no longer match the 308 branch and open the
        // tabs a second time.
        requestedTask = 0;
        Intent intent = new Intent(this.getApplicationContext(), ClientTabActivity.class);
        // CLEAR_TOP closes any activities above an existing ClientTabActivity. The finish below
        // drops the login screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
