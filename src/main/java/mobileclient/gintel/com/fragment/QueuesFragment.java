/*
 * The Queues tab. On resume it sends Queues requests 308 and 309 when their static timestamps are
 * older than the long and short refresh times, then shows stored data; results arrive as
 * MessageEvents on the default EventBus. The agent switch sends 310 or 311. A queue row's switch
 * sets the skill's deactivated flag and sends 312, and a row button opens the queue's agents in
 * ClientFragmentActivity. Switch listeners are detached whenever stored state is written into a
 * switch, so showing data never sends a request.
 */
package mobileclient.gintel.com.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.activity.ClientFragmentActivity;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.queue.Skill;
import mobileclient.gintel.com.request.Queues;
import mobileclient.gintel.com.util.NumberUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Queues tab: the agent's logged-on switch and status, and the user's skills with a switch per
 * queue and a button that opens the queue's agents.
 */
public class QueuesFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public static String TAG = QueuesFragment.class.getSimpleName();

    SwitchCompat chkAgentLoggedOn;
    TextView agentStatus;
    ListView queuesList;

    /**
     * The list that SkillsAdapter wraps; it is refilled in place and never replaced, so the
     * adapter keeps seeing it.
     */
    List<Skill> skills = new ArrayList<>();
    SkillsAdapter skillsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_queues, container, false);

        chkAgentLoggedOn = (SwitchCompat) v.findViewById(R.id.chkAgentLoggedOn);
        agentStatus = (TextView) v.findViewById(R.id.agentStatus);
        queuesList = (ListView) v.findViewById(R.id.queuesList);

        skillsAdapter = new SkillsAdapter();
        queuesList.setAdapter(skillsAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Date now = new Date();
        // The two timers are independent: 308 runs on the long interval and 309 on the short one.
        // Each is stamped when sent, so both can go out on the same resume.
        if (now.getTime() - Queues.LAST_UPDATED > Queues.REFRESH_REQUIRED_TIME) {
            new Queues(getActivity()).execute(308);
            Queues.LAST_UPDATED = now.getTime();
        }
        if (now.getTime() - Queues.LAST_SHORT_UPDATE > Queues.SHORT_REFRESH_REQUIRED_TIME) {
            new Queues(getActivity()).execute(309);
            Queues.LAST_SHORT_UPDATE = now.getTime();
        }

        // Stored state is shown at once, and the events from these requests redraw it.
        updateQueues();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    private void updateQueues() {
        // The listener is detached so that showing the stored state sends nothing.
        chkAgentLoggedOn.setOnCheckedChangeListener(null);
        chkAgentLoggedOn.setChecked(Queues.isAgentAvailable());
        chkAgentLoggedOn.setOnCheckedChangeListener(this);
        // The label reads the same stored flag as the switch, so label and switch always agree.
        agentStatus.setText(Queues.isAgentAvailable() ? R.string.agent_status_logged_on : R.string.agent_status_logged_off);

        skills.clear();
        skills.addAll(Queues.getSkills());
        // Refilling in place keeps the list object the adapter holds.
        skillsAdapter.notifyDataSetChanged();
    }

    /**
     * Agent switch: 310 logs on, 311 logs off.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This runs only on user changes, because updateQueues detaches the listener while it sets
        // the stored state.
        new Queues(getActivity()).execute(isChecked ? 310 : 311);
    }

    private void setQueueActive(Skill skill, boolean active) {
        // The skill is changed locally before request 312 is sent, so a redraw before any answer
        // already shows the new state.
        skill.setDeactivated(!active);
        new Queues(skill, getActivity()).execute(312);
    }

    private void showQueueAgents(Skill skill) {
        Intent intent = new Intent(getActivity(), ClientFragmentActivity.class);
        // The extras carry the agentStatus view id under app_setting, plus the skill's service
        // number and queue cid, the same pair QueueAgentsFragment.newInstance takes.
        intent.putExtra("app_setting", R.id.agentStatus);
        intent.putExtra("service_number", skill.getServiceNumber());
        intent.putExtra("queue_cid", skill.getQueueCid());
        startActivity(intent);
    }

    /**
     * 301 and 305 reload the skills: a combined toggle changes every queue, and a failed edit
     * leaves the local switch wrong.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        // Ignored once the fragment has left its activity, when updateQueues and new requests
        // would have no activity to use.
        if (getActivity() == null) {
            return;
        }
        switch (messageEvent.getEvent()) {
            case 301:
            case 305:
                // The reload is sent at once and stamped, so the next onResume does not send it
                // again.
                new Queues(getActivity()).execute(308);
                Queues.LAST_UPDATED = new Date().getTime();
                break;
            case 300:
            case 302:
            case 303:
            case 304:
            case 306:
            case 104:
            case 0:
            case 1:
                // These events only redraw from storage; codes not listed here are ignored.
                updateQueues();
                break;
        }
    }

    private class SkillsAdapter extends ArrayAdapter<Skill> {

        /**
         * Backed by the fragment's skills list, so getItem reads what updateQueues stored.
         */
        SkillsAdapter() {
            super(getActivity(), 0, skills);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a reused row keeps its old views and listeners until it is
            // rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_queue, parent, false);
            }
            final Skill skill = getItem(position);

            ((TextView) convertView.findViewById(R.id.queueName)).setText(skill.getQueueName());
            ((TextView) convertView.findViewById(R.id.queueNumber)).setText(
                    NumberUtil.formatNumberForDisplay(skill.getServiceNumber(), getString(R.string.COUNTRY_CODE), true));

            SwitchCompat chkQueueActive = (SwitchCompat) convertView.findViewById(R.id.chkQueueActive);
            // A recycled row still holds the listener for its previous skill, and detaching it
            // before setChecked stops that old skill from being sent as changed.
            chkQueueActive.setOnCheckedChangeListener(null);
            chkQueueActive.setChecked(!skill.isDeactivated());
            // skill is final and captured on each bind, so the new listener acts on this row's
            // skill.
            chkQueueActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setQueueActive(skill, isChecked);
                }
            });

            // The click listener is replaced on each bind for the same reason, so the button opens
            // this row's queue.
            convertView.findViewById(R.id.btnQueueAgents).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQueueAgents(skill);
                }
            });
            return convertView;
        }
    }
}
