/*
 * Shows the help layout, and its close button finishes the activity, returning to the screen below
 * it.
 */
package mobileclient.gintel.com.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import mobileclient.gintel.com.R;

/**
 * Help pages, opened from the menu when R.bool.onboarding is set.
 */
public class OnboardingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
