/*
 * Hosts a single frame in which settings, contacts, queue, SMS and conference screens are swapped
 * as fragments, picking the first screen from the launching intent's "app_setting" extra. The
 * fragments call back through the listener interfaces it implements, and each callback replaces
 * the frame's fragment and pushes it onto the back stack, so back navigation walks the screens in
 * reverse. Back presses can be vetoed by four kinds of fragment, and the activity finishes once
 * only the first screen is left. While resumed it listens on the default EventBus for MessageEvent
 * codes and a connectivity receiver, and shows a snackbar for each code it knows.
 */
package mobileclient.gintel.com.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.fragment.AbsenceActionSettingFragment;
import mobileclient.gintel.com.fragment.AbsenceAnsweringServiceFragment;
import mobileclient.gintel.com.fragment.AbsenceDurationSettingFragment;
import mobileclient.gintel.com.fragment.AbsenceReasonsSettingsListFragment;
import mobileclient.gintel.com.fragment.AbsenceSettingsFragment;
import mobileclient.gintel.com.fragment.AdvancedSettingsListFragment;
import mobileclient.gintel.com.fragment.ContactsFragment;
import mobileclient.gintel.com.fragment.DisplayNumberFragment;
import mobileclient.gintel.com.fragment.EndUserNumbersFragment;
import mobileclient.gintel.com.fragment.ForwardingSettingsFragment;
import mobileclient.gintel.com.fragment.ForwardingSettingsListFragment;
import mobileclient.gintel.com.fragment.NumberLookupSettingsFragment;
import mobileclient.gintel.com.fragment.OutlookSyncFragment;
import mobileclient.gintel.com.fragment.QueueAgentsFragment;
import mobileclient.gintel.com.fragment.ReserveConferenceFragment;
import mobileclient.gintel.com.fragment.SMSFragment;
import mobileclient.gintel.com.fragment.ScreeningListFragment;
import mobileclient.gintel.com.fragment.WorkingDayHoursFragment;
import mobileclient.gintel.com.fragment.WorkingWeekHoursFragment;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.request.EndUserNumbers;
import mobileclient.gintel.com.request.ForwardingNumbers;
import mobileclient.gintel.com.request.ScreeningLists;
import mobileclient.gintel.com.util.ConnectivityReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClientFragmentActivity extends AppCompatActivity implements AdvancedSettingsListFragment.OnSettingsSelectedListener,
        ForwardingSettingsListFragment.OnSettingsSelectedListener, AbsenceReasonsSettingsListFragment.OnAbsenceReasonSelectedListener,
        AbsenceSettingsFragment.OnAbsenceSettingsSelectedListener, AbsenceActionSettingFragment.OnCallManagementSettingsSelectedListener,
        WorkingWeekHoursFragment.OnWorkingDaySelectedListener {

    /**
     * Log tag shared by every Log.d call in this class.
     */
    private static String TAG = "ClientFragmentActivity";

    /**
     * The "app_setting" extra, kept after onCreate because onBackPressed checks it against
     * R.id.btnTransfer when the last screen closes.
     */
    int fragmentIdentifier;
    /**
     * Reason id from the "absence_reason" extra, used only by the absenceProfile branch;
     * Bundle.getInt yields 0 when the extra is absent, which absenceReasonSelected treats as "no
     * reason active".
     */
    int mAbsenceReasonId;
    /**
     * Queue id from the "queue_cid" extra, passed with mServiceNumber to QueueAgentsFragment when
     * the agentStatus screen opens.
     */
    short mQueueCid;
    String mServiceNumber;
    /**
     * Receiver number for the company SMS screen; null when the "number_value" extra is missing.
     */
    String mReceiverNumber;
    /**
     * Passed to SMSFragment together with mReceiverNumber; false when the extra is missing.
     */
    boolean showSMSWarning;
    /**
     * Conference id handed to ReserveConferenceFragment for the btnAddConference screen; null when
     * the extra is missing.
     */
    String mConferenceId;

    TextView configTitle;
    /**
     * Created at the end of onCreate and registered and unregistered in step with the EventBus
     * subscription in onResume and onPause.
     */
    ConnectivityReceiver connectivityReceiver;

    LinearLayout activityLayout;
    /**
     * Holds the most recently stored snackbar so the connectivity-established event can dismiss
     * it.
     */
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_fragment);

        // Root layout that every snackbar in onEvent is attached to.
        activityLayout = (LinearLayout) findViewById(R.id.fragmentActivityLayout);

        // finish() only schedules the close, so the rest of onCreate still runs and the views,
        // toolbar and receiver are set up even for a recreated instance.
        if (savedInstanceState != null) {
            // the activity was recreated: instead of restoring the instance, finish it
            finish();
        }

        configTitle = (TextView) findViewById(R.id.configTitle);

        Bundle bundle = getIntent().getExtras();

        // Without extras no fragment is loaded and the frame stays empty; fragmentIdentifier then
        // stays 0.
        if (bundle != null) {
            fragmentIdentifier = bundle.getInt("app_setting");
            mAbsenceReasonId = bundle.getInt("absence_reason");
            mQueueCid = bundle.getShort("queue_cid");
            mServiceNumber = bundle.getString("service_number");
            mReceiverNumber = bundle.getString("number_value");
            showSMSWarning = bundle.getBoolean("show_sms_warning");
            mConferenceId = bundle.getString("conference_id");
            // The first screen is pushed onto the back stack like every later one, so a back stack
            // count of 1 in onBackPressed means only this screen is showing.
            loadFragment(fragmentIdentifier);
        }

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The title is hidden here because the layout has its own configTitle view.
            actionBar.setDisplayShowTitleEnabled(false);
            // The up arrow is routed back through onOptionsItemSelected to onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Must be created before the first onResume, which calls register() on it unconditionally.
        connectivityReceiver = new ConnectivityReceiver(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // EventBus throws when the same subscriber is registered twice, so registration is skipped
        // if an earlier resume already did it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        connectivityReceiver.register();
    }

    @Override
    public void onPause() {
        // Unsubscribing here means events posted while the activity is paused produce no snackbar.
        EventBus.getDefault().unregister(this);
        connectivityReceiver.unregister();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sends the toolbar up arrow through onBackPressed, so it obeys the same veto checks and
        // back stack rules as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        Log.d(TAG, "onBackPressed()");

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Only the fragment currently in the frame is asked whether leaving is allowed.
        Fragment f = fragmentManager.findFragmentById(R.id.fragmentFrameLayout);

        // Each of these four fragment types may refuse the back press, in which case nothing is
        // popped and the activity stays open; any other fragment falls through to the back stack
        // handling.
        if (f instanceof ForwardingSettingsFragment) {
            if (!((ForwardingSettingsFragment) f).allowedBackPress()) {
                Log.d(TAG, "Back press not allowed");
                return;
            }
        }
        else if (f instanceof DisplayNumberFragment) {
            if (!((DisplayNumberFragment) f).allowedBackPress()) {
                Log.d(TAG, "Back press not allowed");
                return;
            }
        }
        else if (f instanceof AbsenceActionSettingFragment) {
            if (!((AbsenceActionSettingFragment) f).allowedBackPress()) {
                Log.d(TAG, "Back press not allowed");
                return;
            }
        }
        else if (f instanceof AbsenceAnsweringServiceFragment) {
            if (!((AbsenceAnsweringServiceFragment) f).allowedBackPress()) {
                Log.d(TAG, "Back press not allowed");
                return;
            }
        }

        // Example: opening with forwardingSettings gives a count of 1, choosing business
        // forwarding makes it 2; the first back press pops to the list, the second finds a count
        // of 1 and finishes instead of popping into an empty frame.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            // When closing from the transfer screen, a flag is written to the default shared
            // preferences before finishing; apply() stores it asynchronously.
            if (fragmentIdentifier == R.id.btnTransfer) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("transfer_activity_closed", true).apply();
            }
            this.finish();
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // implementations of the following listeners for each corresponding fragment:
    // AdvancedSettingsListFragment.OnSettingsSelectedListener
    // ForwardingSettingsListFragment.OnSettingsSelectedListener
    // AbsenceReasonsSettingsListFragment.OnAbsenceReasonSelectedListener
    // AbsenceSettingsFragment.OnAbsenceSettingsSelectedListener
    // AbsenceActionSettingFragment.OnCallManagementSettingsSelectedListener
    // WorkingWeekHoursFragment.OnWorkingDaySelectedListener
    // ----------------------------------------------------------------------------------------------------

    // AdvancedSettingsListFragment.OnSettingsSelectedListener
    @Override
    public void onSettingsSelected(int settingId) {
        // Settings list selections use the same dispatch as the initial screen chosen in onCreate.
        loadFragment(settingId);
    }

    /**
     * Maps a view or menu id to the fragment to show and commits a replace of the frame plus a
     * back stack entry, so each call adds one step for onBackPressed to undo; an id matching no
     * branch commits an empty transaction and leaves the frame as it was.
     */
    public void loadFragment(int settingId) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // The forwarding entry shows the business forwarding screen directly when the app has
            // no time routing forwarding and no usable private number, otherwise a list to choose
            // the forwarding type from.
            if (settingId == R.id.forwardingSettings) {

                // The request runs in the background, so hasPrivateNumber() below reads the last
                // loaded result. The list screen shows its private row once 562 arrives.
                new EndUserNumbers(this).execute(595);

                // check if time routing forwarding is disabled AND
                // (private number settings is disabled OR private number is unassigned)
                if (!getResources().getBoolean(R.bool.time_routing_forwarding) &&
                        (!getResources().getBoolean(R.bool.private_number_settings) || !EndUserNumbers.hasPrivateNumber())) {
                    // Example: with time_routing_forwarding false and private_number_settings
                    // false, the condition is true regardless of hasPrivateNumber(), so the user
                    // lands straight on business forwarding.
                    fragmentTransaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(ForwardingNumbers.BUSINESS_FORWARDING_SETTINGS));
                    fragmentTransaction.addToBackStack(null);
                } else {
                    // if either time routing forwarding option OR a private number is available,
                    // display a list of the options available (user chooses forwarding type here)
                    fragmentTransaction.replace(R.id.fragmentFrameLayout, new ForwardingSettingsListFragment());
                    fragmentTransaction.addToBackStack(null);
                }


            } else if (settingId == R.id.businessForwardingSettings) {
                // The three forwarding branches below reuse ForwardingSettingsFragment and differ
                // only in the ForwardingNumbers constant passed in.
                fragmentTransaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(ForwardingNumbers.BUSINESS_FORWARDING_SETTINGS));
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.privateForwardingSettings) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(ForwardingNumbers.PRIVATE_FORWARDING_SETTINGS));
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.workingHoursForwardingSettings) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(ForwardingNumbers.WORKING_HOURS_FORWARDING_SETTINGS));
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.displayNumberSettings) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, DisplayNumberFragment.newInstance());
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.workingHours) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, WorkingWeekHoursFragment.newInstance());
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.blackList) {
                // The black and white list screens share ScreeningListFragment, selected by the
                // ScreeningLists constant.
                fragmentTransaction.replace(R.id.fragmentFrameLayout, ScreeningListFragment.newInstance(ScreeningLists.BLACK_LIST));
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.whiteList) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, ScreeningListFragment.newInstance(ScreeningLists.WHITE_LIST));
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.absenceSettings) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, new AbsenceReasonsSettingsListFragment());
                fragmentTransaction.addToBackStack(null);
            } else if (settingId == R.id.absenceProfile) {
                // go directly to active absence profile
                absenceReasonSelected(mAbsenceReasonId);

            } else if (settingId == R.id.terminalSettings) {
                // Terminal settings are shown by the end user numbers screen.
                fragmentTransaction.replace(R.id.fragmentFrameLayout, new EndUserNumbersFragment());
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.outlook_synchronization) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, new OutlookSyncFragment());
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.numberLookupSettings) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, NumberLookupSettingsFragment.newInstance());
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.advancedSettings) {
                fragmentTransaction.replace(R.id.fragmentFrameLayout, new AdvancedSettingsListFragment());
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.btnTransfer) {
                // Opening this screen makes fragmentIdentifier equal btnTransfer, which
                // onBackPressed checks when the activity closes.
                fragmentTransaction.replace(R.id.fragmentFrameLayout, ContactsFragment.newInstance(true));
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.agentStatus) {
                // Both values come from the launch extras read in onCreate.
                fragmentTransaction.replace(R.id.fragmentFrameLayout, QueueAgentsFragment.newInstance(mServiceNumber, mQueueCid));
                fragmentTransaction.addToBackStack(null);

            } else if (settingId == R.id.btnCompanySMS) {
                // Receiver number and warning flag come from the launch extras read in onCreate.
                fragmentTransaction.replace(R.id.fragmentFrameLayout, SMSFragment.newInstance(mReceiverNumber, showSMSWarning));
                fragmentTransaction.addToBackStack(null);
            }
            else if (settingId == R.id.btnAddConference) {
                // The conference id may be null when the launcher did not supply one.
                fragmentTransaction.replace(R.id.fragmentFrameLayout, ReserveConferenceFragment.newInstance(mConferenceId));
                fragmentTransaction.addToBackStack(null);
            }
            // In the absenceProfile branch absenceReasonSelected has already committed its own
            // transaction, so this commits one with no operations.
            fragmentTransaction.commit();

        } catch (Exception e) {
            // Any failure while building or committing the transaction is reported to Crashlytics
            // and the whole activity is closed rather than left with a broken frame.
            Crashlytics.logException(e);
            finish();
        }
    }

    // AbsenceReasonsSettingsListFragment.OnAbsenceReasonSelectedListener
    @Override
    public void absenceReasonSelected(final int reason) {
        // Builds its own transaction, so it works both as a list callback and when called from
        // loadFragment for the active absence profile.
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // A nonzero reason opens that reason's absence settings.
            if (reason != 0) { // normal reason
                fragmentTransaction.replace(R.id.fragmentFrameLayout, AbsenceSettingsFragment.newInstance(reason));

            } else { // reason = 0, none of the above reasons active
                // Same rule as the forwarding entry in loadFragment: business forwarding directly,
                // or the forwarding type list when time routing or a private number is available.
                if (!getResources().getBoolean(R.bool.time_routing_forwarding) && (!getResources().getBoolean(R.bool.private_number_settings) || !EndUserNumbers.hasPrivateNumber())) {
                    fragmentTransaction.replace(R.id.fragmentFrameLayout, ForwardingSettingsFragment.newInstance(ForwardingNumbers.BUSINESS_FORWARDING_SETTINGS));

                } else {
                    fragmentTransaction.replace(R.id.fragmentFrameLayout, new ForwardingSettingsListFragment());
                }
            }
            // Added for both branches, so each selection is one back step.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    // AbsenceSettingsFragment.OnAbsenceSettingsSelectedListener
    @Override
    public void onDurationSettingsSelected(AbsenceReason absenceReason) {

        // A null reason is ignored: nothing is pushed and the current screen stays.
        if (absenceReason == null) {
            return;
        }

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Only the reason's id is handed on; the duration screen gets nothing else from the
            // reason object.
            fragmentTransaction.replace(R.id.fragmentFrameLayout, AbsenceDurationSettingFragment.newInstance(absenceReason.getId()));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    // AbsenceSettingsFragment.OnAbsenceSettingsSelectedListener
    @Override
    public void onActionSettingsSelected(AbsenceReason absenceReason) {

        // Same null guard as onDurationSettingsSelected.
        if (absenceReason == null) {
            return;
        }

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Opens the call handling screen for this reason; that fragment can later veto back
            // presses in onBackPressed.
            fragmentTransaction.replace(R.id.fragmentFrameLayout, AbsenceActionSettingFragment.newInstance(absenceReason.getId()));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    // AbsenceActionSettingFragment.OnCallManagementSettingsSelectedListener
    @Override
    public void onAnsweringServiceSettingsSelected() {

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // This fragment is also one of the four types whose allowedBackPress is checked in
            // onBackPressed.
            fragmentTransaction.replace(R.id.fragmentFrameLayout, AbsenceAnsweringServiceFragment.newInstance());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    // WorkingWeekHoursFragment.OnWorkingDaySelectedListener
    @Override
    public void onWorkingDaySelected(int position) {

        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The list position is passed through unchanged as the day index for the single-day
            // hours screen.
            fragmentTransaction.replace(R.id.fragmentFrameLayout, WorkingDayHoursFragment.newInstance(position));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } catch (Exception e) {
            Crashlytics.logException(e);
            finish();
        }
    }


    //---------------------------------------------------------------------------------------------
    // Handling connectivity and request result events
    //---------------------------------------------------------------------------------------------

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        // Receives MessageEvents only between onResume and onPause; a code matching no case is
        // only logged.
        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {

            // connectivity established
            case 3:

                // Every case that creates a snackbar reassigns this field, so this dismisses only
                // the most recently stored one; the code 1000 snackbar is never stored and cannot
                // be dismissed here.
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                break;
            // connectivity lost
            case 2:

                // Indefinite length keeps the warning up until code 3 arrives and dismisses it.
                snackbar = Snackbar.make(activityLayout, getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE);
                snackbar.show();

                break;
            // All codes in this group share one generic error message.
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
                Log.d(TAG, "FAIL");
                snackbar = Snackbar.make(activityLayout, getString(R.string.error_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            // The cases below each show one fixed message string with long duration.
            case 600:

                Log.d(TAG, "CALL_SET_UP");

                snackbar = Snackbar.make(activityLayout, getString(R.string.call_set_up), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 603:

                Log.d(TAG, "CANNOT_CALL_SELF");

                snackbar = Snackbar.make(activityLayout, getString(R.string.cannot_call_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            // Codes 604 and 605 show the same transferred message and differ only in the log text.
            case 604:

                Log.d(TAG, "CALL_TRANSFERED");

                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 605:

                Log.d(TAG, "CALL_TRANSFERED_REQUIRES_MANUAL_HANGUP");

                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfered), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 601:

                Log.d(TAG, "CLICK_TO_CALL_FAIL");

                snackbar = Snackbar.make(activityLayout, getString(R.string.setting_up_call_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 608:

                Log.d(TAG, "CALL_TRANSFER_FAIL");

                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfer_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 606:

                Log.d(TAG, "CALL_TRANSFER_NOT_SUPPORTED");

                snackbar = Snackbar.make(activityLayout, getString(R.string.call_transfer_not_possible), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 607:

                Log.d(TAG, "CANNOT_TRANSFER_CALL_TO_SELF");

                snackbar = Snackbar.make(activityLayout, getString(R.string.cannot_transfer_call_to_self), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            // Codes 104 and 711 share the unauthorized action message.
            case 104:
            case 711:

                Log.d(TAG, "NOT_AUTHORIZED");

                snackbar = Snackbar.make(activityLayout, getString(R.string.error_unauthorized_action), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 1000:

                Log.d(TAG, "WHITEPAGES_NOT_SUPPORTED");

                // This snackbar is shown without being stored in the field, unlike the other
                // cases.
                Snackbar.make(activityLayout, getString(R.string.number_lookup_unsupported), Snackbar.LENGTH_LONG).show();
                break;

            case 103:

                Log.d(TAG, "SESSION_TIMEOUT");

                snackbar = Snackbar.make(activityLayout, getString(R.string.timeout_message), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            // Cases 702 to 708 map each conference reservation outcome to its own message string.
            case 702:

                Log.d(TAG, "CONFERENCE_RESERVED");

                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 705:

                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_AND_SMS_SENT");

                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_and_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 703:

                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_SENT");

                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 704:

                Log.d(TAG, "CONFERENCE_RESERVED_SMS_SENT");

                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 708:

                Log.d(TAG, "CONFERENCE_RESERVED_SMS_FAILED_EMAIL_FAILED");

                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_and_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 707:

                Log.d(TAG, "CONFERENCE_RESERVED_SMS_SENT_EMAIL_FAILED");

                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_email_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;

            case 706:

                Log.d(TAG, "CONFERENCE_RESERVED_EMAIL_SENT_SMS_FAILED");

                snackbar = Snackbar.make(activityLayout, getString(R.string.conference_reserved_sms_failed), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;


            // Confirms a sent SMS with a long snackbar; no other state changes.
            case 800:

                Log.d(TAG, "SMS_SENT");

                snackbar = Snackbar.make(activityLayout, getString(R.string.sms_sent), Snackbar.LENGTH_LONG);
                snackbar.show();
                break;
        }
    }
}
