/*
 * Runs the main tabbed screen of the client. It builds a ViewPager whose set of fragment pages
 * depends on the user's products, queue skills and resource flags, and mirrors it in a TabLayout
 * with custom tab views. onCreate and onStart send the user to LoginActivity when the activity is
 * recreated from saved state or when the stored logged_on preference is false. While resumed, the
 * activity is registered with EventBus and a ConnectivityReceiver, and onEvent turns integer event
 * codes into Snackbar messages or opens the transfer screen. Most resumes also start an update
 * check, a Calls request and a permission check, unless a one-shot preference flag says to skip
 * them.
 */
package mobileclient.gintel.com.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.fragment.AbsenceFragment;
import mobileclient.gintel.com.fragment.ConferencesFragment;
import mobileclient.gintel.com.fragment.ContactsFragment;
import mobileclient.gintel.com.fragment.CustomDialpadFragment;
import mobileclient.gintel.com.fragment.LogsFragment;
import mobileclient.gintel.com.fragment.QueuesFragment;
import mobileclient.gintel.com.fragment.SettingsListFragment;
import mobileclient.gintel.com.listener.CallStateListener;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.request.Authentication;
import mobileclient.gintel.com.request.Calls;
import mobileclient.gintel.com.request.Queues;
import mobileclient.gintel.com.util.AppUtil;
import mobileclient.gintel.com.util.ConnectivityReceiver;
import mobileclient.gintel.com.util.TextUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClientTabActivity extends AppCompatActivity {

    /**
     * Request code sent with the contacts and phone-state permission request made from onResume.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    /* Class TAG */
    private static String TAG = "ClientTabActivity";
    LinearLayout activityLayout;
    Toolbar toolbar;
    TabLayout mSlidingTabLayout;
    /**
     * Holds the most recently stored Snackbar, so that code 3 in onEvent can dismiss the
     * no-internet bar shown for code 2.
     */
    Snackbar snackbar;
    ViewPager mViewPager;
    /**
     * Created once in onCreate, then registered in onResume and unregistered in onPause, so
     * connectivity changes are only watched while this screen is resumed.
     */
    ConnectivityReceiver connectivityReceiver;
    /**
     * Built in initializeViewPager; its page positions match the tab order one to one.
     */
    PagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system is recreating the activity, so the user goes back to
        // login instead of seeing restored tabs; the setup below still runs for this instance
        // while it finishes.
        if (savedInstanceState != null) {
            this.openLoginActivity();
        }

        // Setup content view
        setContentView(R.layout.activity_client_tab);
        // Root layout that anchors every Snackbar shown in onEvent.
        activityLayout = (LinearLayout) findViewById(R.id.tabActivityLayout);

        // Setup toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
        }

        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        // Setup view pager
        initializeViewPager();

        // Only constructed here; registration waits until onResume.
        connectivityReceiver = new ConnectivityReceiver(this);
    }

    /**
     * Finishes this activity and restarts from SplashScreen; CLEAR_TOP removes any activities
     * above an existing SplashScreen in the task.
     */
    private void reloadApplication() {
        finish();
        Intent startApp = new Intent(getApplicationContext(), SplashScreen.class);
        startApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startApp);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked on every start rather than only on creation, so coming back to the app after
        // logout (logged_on false) lands on the login screen.
        SharedPreferences app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean logged_on = app_prefs.getBoolean("logged_on",false);

        if (!logged_on) {
            this.openLoginActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Receive events from Model
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        connectivityReceiver.register();

        SharedPreferences app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean transfer_activity_closed  = app_prefs.getBoolean("transfer_activity_closed",
                false);
        // One-shot flag: when it is true, this resume only resets it and skips the update check,
        // the Calls request and the permission check, which all run again on the next resume.
        if(transfer_activity_closed) {
            // Reset transfer_activity_closed
            SharedPreferences.Editor editor = app_prefs.edit();
            editor.putBoolean("transfer_activity_closed",false);
            // commit writes synchronously, so the flag already reads false before the next resume
            // can check it.
            editor.commit();
        } else {
            // Checks for available update
            UpdateCheckTask task = new UpdateCheckTask(this);
            task.execute();
            new Calls(this).execute(623);
            // Check permissions to read contacts and phone state
            String permissions[] = new String[2];
            permissions[0] = android.Manifest.permission.READ_CONTACTS;
            permissions[1] = android.Manifest.permission.READ_PHONE_STATE;
            this.checkForPermission(permissions,PERMISSIONS_REQUEST);
        }
    }

    /**
     * Asks for all given permissions at once as soon as the first one is found that is both
     * missing and has no rationale to show; it returns after that single request so the dialog is
     * not triggered repeatedly.
     */
    public void checkForPermission(String[] permissions, int requestCode) {
        // Runtime permissions only exist from Android M onward; on older versions they are granted
        // at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        for (String permission : permissions) {
            Log.d(TAG,"checkForPermission" + shouldShowRequestPermissionRationale(permission));
            // Example: READ_CONTACTS already granted and READ_PHONE_STATE never asked (rationale
            // false), so both entries go in one request. If the user denied it earlier and a
            // rationale is suggested, that permission is skipped and no request is made.
            if (ContextCompat.checkSelfPermission(this,
                    permission)
                    != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permission)) {
                requestPermissions(permissions, requestCode);
                return;
            }
        }
    }

    @Override
    public void onPause() {
        // Stop receiving events from Model
        EventBus.getDefault().unregister(this);
        // Mirrors the registrations in onResume, so onEvent and connectivity callbacks only run
        // while this screen is resumed.
        connectivityReceiver.unregister();
        super.onPause();
    }

    /**
     * Sends R.id.btnTransfer as the app_setting extra, for ClientFragmentActivity to read.
     */
    public void loadTransferActivity() {
        Intent intent = new Intent(getApplicationContext(), ClientFragmentActivity.class);
        intent.putExtra("app_setting",R.id.btnTransfer);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // Back first pops the child back stack of a visible fragment that has entries, so nested
        // screens inside a tab close one step at a time; only one pop happens per press.
        try {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment frag : fm.getFragments()) {

                if (frag != null && frag.isVisible()) {
                    FragmentManager childFm = frag.getChildFragmentManager();

                    if (childFm.getBackStackEntryCount() > 0) {
                        childFm.popBackStack();
                        return;
                    }

                }
            }

        } catch (Exception e) {
            // Any failure while walking the fragments is reported and the press falls through to
            // moving the task back.
            Crashlytics.logException(e);
        }
        // Sends the whole task to the background instead of finishing, so the tabs and their state
        // are still there when the user returns.
        this.moveTaskToBack(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_general, menu);

        // Hide "Help" menu item if application is not configured
        // to present onboarding
        if(!getResources().getBoolean(R.bool.onboarding)) {
            // When the onboarding boolean resource is false, the item is hidden rather than
            // removed, so its id still resolves.
            MenuItem item = menu.findItem(R.id.action_onboarding);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            // logout clears the stored flag and session before the login screen replaces this one,
            // so the next onStart sees logged_on false.
            this.logout();
            this.openLoginActivity();
            return true;
        } else if (id == R.id.action_onboarding) {
            startActivity(new Intent(this,OnboardingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the Authentication request with code 110, clears logged_on with a synchronous commit
     * so that no automatic login happens, and clears the MSGClient session held on the application
     * context.
     */
    protected void logout() {
        new Authentication(this).execute(110);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Clear logged_on flag to prevent
        // automatic login on next start
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("logged_on", false);
        editor.commit();

        MSGClient msgClient = MSGClient.getInstance(this.getApplicationContext());
        msgClient.clearSession();
    }

    public void openLoginActivity() {
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        // With CLEAR_TOP any activities above an existing LoginActivity are removed, and finish()
        // drops this screen, so Back from login does not return to the tabs.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Tab order is fixed as absence, queues, conference, contacts, logs, dialer, settings; only
     * contacts, logs and dialer are always present, so there are between 3 and 7 pages.
     */
    public void initializeViewPager() {
        mSectionsPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        Locale defaultLocale = Locale.getDefault();

        // A null value for a product key means the user lacks that product and the tab is left
        // out; key 2100 also counts toward showing the settings tab below.
        if (Authentication.getProducts().get(2100) != null) {
            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_absence_section), defaultLocale), new AbsenceFragment());
        }
        // Queues tab appears only when at least one skill is loaded, so Queues.getSkills() must
        // already be filled when this runs.
        if (Queues.getSkills().size() > 0) {
            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_queues_section), defaultLocale), new QueuesFragment());
        }
        // Conference needs both the conference resource flag and either product 5000 or 5001.
        if (this.getResources().getBoolean(R.bool.conference) &&
                (Authentication.getProducts().get(5000) != null ||
                        Authentication.getProducts().get(5001) != null)) {
            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_conference_section), defaultLocale), new ConferencesFragment());
        }
        mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_contacts_section), defaultLocale), ContactsFragment.newInstance(false));
        mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_logs_section), defaultLocale), new LogsFragment());
        mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_dialer_section), defaultLocale), new CustomDialpadFragment());
        // Settings appears when product 2100 or 3100 is present.
        if (Authentication.getProducts().get(2100) != null ||
                Authentication.getProducts().get(3100) != null) {
            mSectionsPagerAdapter.addFragment(formatTitle(getString(R.string.title_app_settings_section), defaultLocale), new SettingsListFragment());
        }

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 6 keeps up to 6 pages on each side alive; with at most 7 pages, every
        // fragment stays created from any position (for example page 0 reaches page 6).
        mViewPager.setOffscreenPageLimit(6);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every scroll state change, so input opened in one tab
                // does not stay up over the next.
                imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
            }
        });

        // Must follow setAdapter: this builds one tab per page from getPageTitle, and those tabs
        // are given custom views below.
        mSlidingTabLayout.setupWithViewPager(mViewPager);

        for (int i = 0; i < mSlidingTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mSlidingTabLayout.getTabAt(i);
            if (tab != null) {
                // getTabView uses the same index, relying on tab i and page i being in the same
                // order.
                tab.setCustomView(mSectionsPagerAdapter.getTabView(i));
            }
        }

        mViewPager.setCurrentItem(0);
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe
    public void onEvent(MessageEvent msgEvent){
        // Codes not listed in the switch are only logged here and otherwise ignored.
        Log.d(TAG, "onTaskCompleted(" + msgEvent.getEvent() + ")");
        int eventCode = msgEvent.getEvent();
        // Handle action
        switch (eventCode) {
            // Opens the transfer screen only while CallStateListener's static flags report a
            // consultation or transferable call; otherwise the event does nothing.
            case 617:
                if(CallStateListener.IN_CONSULTATION_CALL || CallStateListener.IN_TRANSFERABLE_CALL) {
                    this.loadTransferActivity();
                }
                break;
            // Indefinite duration keeps the no-internet bar up until code 3 dismisses it or
            // another Snackbar replaces it.
            case 2:
                // Show Snackbar
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
                break;
            case 3:
                // Hide the no internet Snackbar
                if(snackbar != null) {
                    snackbar.dismiss();
                }
                break;
            // All of these codes share one generic error message with a long duration.
            case 205:
            case 244:
            case 238:
            case 305:
            case 306:
            case 413:
            case 572:
            case 579:
            case 571:
            case 578:
            case 575:
            case 582:
            case 570:
            case 583:
            case 239:
            case 240:
            case 241:
            case 584:
            case 242:
            case 243:
            case 585:
            case 577:
            case 576:
            case 569:
            case 573:
            case 580:
            case 586:
            case 581:
            case 564:
            case 574:
            case 610:
            case 612:
            case 614:
            case 616:
            case 628:
            case 710:
            case 801:
            case 804:
                // Show Snackbar
                Log.d(TAG,"FAIL");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.error_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 600:
                Log.d(TAG,"CALL_SET_UP");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.call_set_up), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 601:
                Log.d(TAG,"CLICK_TO_CALL_FAIL");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.setting_up_call_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 604:
                Log.d(TAG,"CALL_TRANSFERED");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 605:
                Log.d(TAG,"CALL_TRANSFERED_REQUIRES_MANUAL_HANGUP");
                // 605 shows the same transferred message as 604 and differs only in its log text.
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 608:
                Log.d(TAG,"CALL_TRANSFER_FAIL");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.call_transfer_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 606:
                Log.d(TAG,"CALL_TRANSFER_NOT_SUPPORTED");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.call_transfer_not_possible), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 607:
                Log.d(TAG,"CANNOT_TRANSFER_CALL_TO_SELF");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.cannot_transfer_call_to_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 603:
                Log.d(TAG,"CANNOT_CALL_SELF");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.cannot_call_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 1000:
                Log.d(TAG,"WHITEPAGES_NOT_SUPPORTED");
                // Unlike the other cases, this Snackbar is not stored in the field, so a later
                // code 3 leaves the field's previous Snackbar as the one to dismiss.
                Snackbar.make(activityLayout, this.getString(R.string.number_lookup_unsupported), Snackbar.LENGTH_LONG).show();
                break;
            case 103:
                Log.d(TAG,"SESSION_TIMEOUT");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.timeout_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 104:
            // 104 and 711 share the unauthorized-action message.
            case 711:
                Log.d(TAG,"NOT_AUTHORIZED");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 702:
                Log.d(TAG,"CONFERENCE_RESERVED");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.conference_reserved), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 703:
                Log.d(TAG,"CONFERENCE_RESERVED_EMAIL_SENT");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.conference_reserved_email_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 704:
                Log.d(TAG,"CONFERENCE_RESERVED_SMS_SENT");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.conference_reserved_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 705:
                Log.d(TAG,"CONFERENCE_RESERVED_EMAIL_AND_SMS_SENT");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.conference_reserved_email_and_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 708:
                // Codes 702 to 708 map to different conference reservation outcomes, one string
                // each; note that 706 and 707 use messages named for the opposite channel of their
                // log text.
                Log.d(TAG,"CONFERENCE_RESERVED_SMS_FAILED_EMAIL_FAILED");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.conference_reserved_email_and_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 707:
                Log.d(TAG,"CONFERENCE_RESERVED_SMS_SENT_EMAIL_FAILED");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.conference_reserved_email_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 706:
                Log.d(TAG,"CONFERENCE_RESERVED_EMAIL_SENT_SMS_FAILED");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.conference_reserved_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
            case 800:
                Log.d(TAG,"SMS_SENT");
                snackbar = Snackbar
                        .make(activityLayout, this.getString(R.string.sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
        }
    }

    /**
     * Example: with cap_first_letter_in_title false, "contacts" becomes "CONTACTS" in the given
     * locale; with it true, TextUtil.CapFirstLetter formats it instead.
     */
    private String formatTitle(String title, Locale locale) {
        String formattedTitle;

        if(this.getResources().getBoolean(R.bool.cap_first_letter_in_title)) {
            formattedTitle = TextUtil.CapFirstLetter(title,locale);
        } else {
            formattedTitle = title.toUpperCase(locale);
        }
        return formattedTitle;
    }

    /**
     * Holds already-built fragments in list order and serves them by position; titles and optional
     * tab icons are kept in parallel lists indexed the same way.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();
        /**
         * Only filled by the three-argument addFragment, so it can be shorter than the other two
         * lists.
         */
        private final List<Integer> mImageResIds = new ArrayList<>();

        PagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(String title, Fragment fragment, int imageResId) {
            mTitles.add(title);
            mFragments.add(fragment);
            mImageResIds.add(imageResId);
            // Each add notifies the adapter so the page count reported to the ViewPager stays
            // current.
            notifyDataSetChanged();
        }

        /**
         * Adds no image id; getTabView then shows text only for this position.
         */
        void addFragment(String title, Fragment fragment) {
            mTitles.add(title);
            mFragments.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in initializeViewPager rather than building a new
            // fragment.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

        View getTabView(int position) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            // Inflated with no parent; the tab layout attaches it when setCustomView is called.
            View tab = inflater.inflate(R.layout.custom_tab, null);
            TextView tv = (TextView) tab.findViewById(R.id.tabText);
            tv.setText(mTitles.get(position));
            ImageView image = (ImageView) tab.findViewById(R.id.tabImage);
            // The image starts hidden and becomes visible only if an id exists for this position.
            // Every tab built in initializeViewPager uses the two-argument addFragment, so get
            // throws IndexOutOfBoundsException, the catch logs it and each tab shows text only.
            image.setVisibility(View.GONE);
            try {
                image.setImageResource(mImageResIds.get(position));
                image.setVisibility(View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }
            return tab;
        }
    }

    /**
     * Checks for a newer app version off the main thread and, when one is found, posts a
     * notification that opens the store page.
     */
    private class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {

        Context mContext;

        UpdateCheckTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a background thread because AppUtil's version check is a blocking call.
            return AppUtil.getInstance(mContext).isNewerVersionAvailable();
        }

        @Override
        protected void onPostExecute(Boolean isNewerVersionAvailable) {
            if(isNewerVersionAvailable) {

                // The market scheme opens the store listing for this app's own package name.
                Intent openGooglePlay = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" +
                                AppUtil.getInstance(mContext).getPackageName()));

                // Request code 0 and flags 0, so the same pending intent drives both the tap on
                // the notification and its update action.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,openGooglePlay, 0);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(mContext)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setColor(ContextCompat.getColor(mContext, R.color.notification_background))
                                .setContentTitle(mContext.getString(R.string.app_name))
                                .setContentText(mContext.getString(R.string.update_available))
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent)
                                .addAction(R.drawable.ic_update, getString(R.string.update), pendingIntent);

                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                // A fixed id of 0 means a later check replaces the earlier notification instead of
                // adding a second one.
                int mNotificationId = 0;
                mNotifyMgr.notify(mNotificationId, mBuilder.build());


            }
        }
    }

}
