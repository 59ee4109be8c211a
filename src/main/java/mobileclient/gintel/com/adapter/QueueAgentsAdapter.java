/*
 * Shows a list of queue agents, one row per agent, with a display name, a logged on or off status
 * and a switch mirroring whether the agent is active. getView recycles rows through a ViewHolder
 * and hands the agent at that position to setQueueAgentDetails, which does all the filling.
 */
package mobileclient.gintel.com.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.queue.QueueAgent;
import mobileclient.gintel.com.util.NameUtil;
import mobileclient.gintel.com.util.NumberUtil;

public class QueueAgentsAdapter extends ArrayAdapter<QueueAgent> {

    private static class ViewHolder{
        TextView agentName;
        TextView agentStatus;
        SwitchCompat chkActive;
    }

    private Context context;
    /**
     * The caller's list is kept as given, and getView reads rows from it by position.
     */
    private List<QueueAgent> queueAgentList;
    protected static SharedPreferences prefs = null;

    public QueueAgentsAdapter(Context context, List<QueueAgent> queueAgentList) {
        super(context, 0, queueAgentList);
        this.context = context;
        this.queueAgentList = queueAgentList;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Any exception while binding is logged, a redraw is requested and null is returned for that
     * row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_queue_agent, parent, false);

                holder = new ViewHolder();
                holder.agentName = (TextView)convertView.findViewById(R.id.agentName);
                holder.agentStatus = (TextView)convertView.findViewById(R.id.agentStatus);
                holder.chkActive = (SwitchCompat)convertView.findViewById(R.id.chkActive);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            QueueAgent agent = queueAgentList.get(position);
            setQueueAgentDetails(holder.agentName, holder.agentStatus, holder.chkActive, agent);

            return convertView;
        } catch (Exception e) {
            Log.e("QueuesAdapter", "Error populating list view: " + e);
            notifyDataSetChanged();
        }
        return null;
    }

    /**
     * The name line is the contact name, then " - ", then the number formatted with the country
     * code. When the lookup returns "", only the formatted number is shown.
     */
    public void setQueueAgentDetails(TextView agentName, TextView agentStatus, SwitchCompat chkActive, QueueAgent agent){
        String name = NameUtil.getContactName(agent.getLogin(), context);
        String finalName = (name!=null && !name.equals("")?name+" - ":name) + NumberUtil.formatNumberForDisplay(agent.getLogin(), context.getString(R.string.COUNTRY_CODE),true);
        agentName.setText(finalName);

        // Any positive state counts as logged on; zero or negative counts as logged off.
        String state = (agent.getState()>0)?context.getString(R.string.agent_status_logged_on):context.getString(R.string.agent_status_logged_off);
        agentStatus.setText(state);

        chkActive.setChecked(agent.isActive());
    }
}
