/*
 * Lists the agents of the queue given by newInstance's service number and queue id. Opening the
 * screen sends Queues request 313 for that queue's skill, while onResume shows whatever agents are
 * already stored for it. The events 314, 104, 0 and 1 on the default EventBus then redraw the list
 * from storage. Both the title and the request depend on Queues.getSkill finding a skill; without
 * one, the list shows only stored agents.
 */
package mobileclient.gintel.com.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.adapter.QueueAgentsAdapter;
import mobileclient.gintel.com.events.MessageEvent;
import mobileclient.gintel.com.model.queue.QueueAgent;
import mobileclient.gintel.com.model.queue.Skill;
import mobileclient.gintel.com.request.Queues;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The agents of one queue, identified by its service number and queue id.
 */
public class QueueAgentsFragment extends Fragment {

    public static String TAG = QueueAgentsFragment.class.getSimpleName();

    private static final String ARG_SERVICE_NUMBER = "service_number";
    private static final String ARG_QUEUE_CID = "queue_cid";

    String serviceNumber;
    /**
     * Read back with getShort; without arguments it stays 0 and serviceNumber stays null.
     */
    short queueCid;

    TextView emptyText;
    /**
     * The adapter keeps this very list, so it is refilled in place.
     */
    List<QueueAgent> queueAgents = new ArrayList<>();
    QueueAgentsAdapter queueAgentsAdapter;

    public static QueueAgentsFragment newInstance(String serviceNumber, short queueCid) {
        QueueAgentsFragment fragment = new QueueAgentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERVICE_NUMBER, serviceNumber);
        args.putShort(ARG_QUEUE_CID, queueCid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the view exists so that the answer to the request from
        // onActivityCreated is not missed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (getArguments() != null) {
            serviceNumber = getArguments().getString(ARG_SERVICE_NUMBER);
            queueCid = getArguments().getShort(ARG_QUEUE_CID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_queue_agents, container, false);

        emptyText = (TextView) v.findViewById(R.id.emptyQueueAgentsText);
        ListView queueAgentsList = (ListView) v.findViewById(R.id.queueAgentsList);
        queueAgentsAdapter = new QueueAgentsAdapter(getActivity(), queueAgents);
        queueAgentsList.setAdapter(queueAgentsAdapter);

        // The same lookup is repeated in onActivityCreated; here it only sets the title, so with
        // no skill found the title keeps its layout text.
        Skill skill = Queues.getSkill(serviceNumber, queueCid);
        if (skill != null) {
            ((TextView) v.findViewById(R.id.queueName)).setText(skill.getQueueName());
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loaded each time the screen opens: the agents of another queue may have been loaded last.
        Skill skill = Queues.getSkill(serviceNumber, queueCid);
        if (skill != null) {
            new Queues(skill, getActivity()).execute(313);
            // A shared static stamp, set when the request is sent rather than when it returns.
            Queues.AGENTS_LAST_UPDATED = new Date().getTime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Stored agents are shown right away, while the request from onActivityCreated may still
        // be running.
        updateQueueAgents();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        super.onPause();
    }

    private void updateQueueAgents() {
        // Clearing and then calling addAll keeps the same list object the adapter holds, and
        // notifyDataSetChanged makes the list redraw.
        queueAgents.clear();
        queueAgents.addAll(Queues.getQueueAgents(serviceNumber, queueCid));
        queueAgentsAdapter.notifyDataSetChanged();
        // The empty text shows whenever no agent is stored for this queue.
        emptyText.setVisibility(queueAgents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        Log.d(TAG, "onTaskCompleted(" + messageEvent.getEvent() + ")");

        switch (messageEvent.getEvent()) {
            case 314:
            case 104:
            case 0:
            case 1:
                // Skipped after the fragment leaves its activity, when the view may be gone.
                if (getActivity() != null)
                    updateQueueAgents();
                break;
        }
    }
}
