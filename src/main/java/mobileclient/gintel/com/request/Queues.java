/*
 * Manages the user's call-queue skills. It fetches the skill list, which is sorted via ListUtil
 * and cached raw to a "Skills" file, and fetches the agents of one queue. It also reads or changes
 * the agent's availability and edits a skill. Results are kept in static state shared by all
 * instances: the skill list, a map of agent lists keyed "queueCid:serviceNumber", and an
 * availability flag. doInBackground dispatches params[0] 308 to 313. Offline it returns 1, loading
 * cached skills first only for 308. A 403 reply becomes 104, and a 401 reply becomes 103, which
 * triggers one session renewal and retry. Operations 312 and 313 read mSkill, so their task must
 * be built with the Skill constructor.
 */
package mobileclient.gintel.com.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.queue.QueueAgent;
import mobileclient.gintel.com.model.queue.Skill;
import mobileclient.gintel.com.msgclient.MSGClient;
import mobileclient.gintel.com.msgclient.types.GetAgentStateResponse;
import mobileclient.gintel.com.msgclient.types.GetQueueAgentsResponse;
import mobileclient.gintel.com.msgclient.types.GetSkillsResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.util.ListUtil;
import mobileclient.gintel.com.util.NetworkUtil;
import mobileclient.gintel.com.util.StorageUtil;

public class Queues extends RequestTask {

    private static String TAG = "Queues";

    /**
     * Of these three timestamps, only LAST_UPDATED is touched in this class, and only by
     * clearQueues, which zeroes it.
     */
    public static long LAST_UPDATED = 0;
    public static long LAST_SHORT_UPDATE = 0;
    public static long AGENTS_LAST_UPDATED = 0;

    /**
     * 300000 ms, five minutes; the short interval below is 15000 ms, fifteen seconds.
     */
    public static final long REFRESH_REQUIRED_TIME = 5 * 60 * 1000;
    public static final long SHORT_REFRESH_REQUIRED_TIME = 15 * 1000;

    private static List<Skill> skills = Collections.synchronizedList(new ArrayList<Skill>());
    /**
     * Example key: queue cid 2 with service number "100" is stored as "2:100"; each entry is
     * replaced only when that queue's agents are fetched again.
     */
    private static Map<String, List<QueueAgent>> queueAgents = Collections.synchronizedMap(new HashMap<String, List<QueueAgent>>());
    /**
     * Starts false and is set by status fetch, login and logout; clearQueues resets it to false.
     */
    private static Boolean agentAvailable = false;

    Context mContext;
    private Skill mSkill;

    public Queues(Skill skill, Context context){
        mSkill = skill;
        mContext = context;
    }

    public Queues(Context c) {
        mContext = c;
    }

    /**
     * A skill matches only when both the service number and queue cid match; returns null when
     * none does, and a null srn throws because equals is called on it.
     */
    public static Skill getSkill(String srn, short q) {
        for (Skill skill : skills)
            if (srn.equals(skill.getServiceNumber()) && q == skill.getQueueCid())
                return skill;
        return null;
    }

    public static List<Skill> getSkills(){
        return skills;
    }

    /**
     * Skills are sorted before being stored, but the file keeps the unsorted raw JSON, which is
     * why the offline path sorts again. Codes other than 200, 401 and 403, and any exception,
     * return 0 and keep the old list.
     */
    private int updateSkills() {
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            JsonElement jsonResponse = MSGClient.getInstance(mContext).getSkills(
                    prefs.getString("organization", null),
                    prefs.getString("login", null)
            );
            Gson gson = new GsonBuilder().create();
            GetSkillsResponse response = gson.fromJson(jsonResponse, GetSkillsResponse.class);
            if(response.getCode() == 200) {
                skills = ListUtil.sortList(response.getSkills(), mContext);
                // cached so the skills can be shown while offline
                StorageUtil.writeToFile("Skills", jsonResponse.toString(), mContext);
                result = 300;
            } else {
                if(response.getCode() == 403){
                    result = 104;
                } else {
                    if(response.getCode() == 401) {
                        result = 103;
                    }
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    /**
     * Any read or parse failure is only logged and the list is kept; 300 is returned regardless,
     * so the caller cannot tell whether the cache loaded.
     */
    private int updateOfflineSkills(){
        try {
            String offlineResponse = StorageUtil.readFromFile("Skills", mContext);
            Log.d(TAG, "response from file: " + offlineResponse);
            Gson gsonOffline = new GsonBuilder().create();
            GetSkillsResponse responseOffline = gsonOffline.fromJson(offlineResponse, GetSkillsResponse.class);
            skills = ListUtil.sortList(responseOffline.getSkills(), mContext);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, e.toString());
        }
        return 300;
    }

    /**
     * Builds the same "cid:srn" key as updateQueueAgents. When no entry exists, it returns a fresh
     * empty list that is not stored in the map, so callers never get null but additions to it are
     * lost.
     */
    public static List<QueueAgent> getQueueAgents(String srn, short q){
        if (queueAgents.get(q + ":" + srn) != null) {
            return queueAgents.get(q + ":" + srn);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Uses mSkill's service number and cid both in the request and as the map key, so only that
     * queue's entry is replaced. Unlisted failure codes and exceptions return 0.
     */
    private int updateQueueAgents() {
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetQueueAgentsResponse response = MSGClient.getInstance(mContext).getQueueAgents(
                    prefs.getString("organization", null),
                    prefs.getString("login", null),
                    mSkill.getServiceNumber(),
                    Short.toString(mSkill.getQueueCid())
            );

            if(response.getCode() == 200) {
                queueAgents.put(mSkill.getQueueCid() + ":" + mSkill.getServiceNumber(), ListUtil.sortList(response.getAgents(), mContext));
                result = 314;
            } else {
                if(response.getCode() == 403) {
                    result = 104;
                } else {
                    if(response.getCode() == 401) {
                        result = 103;
                    }
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    public static boolean isAgentAvailable (){
        return agentAvailable;
    }

    /**
     * Any status above zero counts as available, so status 0 gives false and status 2 gives true.
     * Failures other than 401 and 403, including exceptions, give 306.
     */
    private int updateAgentStatus(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            GetAgentStateResponse response = MSGClient.getInstance(mContext).getAgentState(
                    prefs.getString("organization", null),
                    prefs.getString("login", null)
            );

            if(response.getCode() == 200){
                agentAvailable = response.getAgentState().getStatus() > 0;

                result = 302;
            } else {
                if(response.getCode() == 403){
                    result = 104;
                } else {
                    if(response.getCode() == 401){
                        result = 103;
                    } else {
                        result = 306;
                    }
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            result = 306;
        }

        return result;
    }

    /**
     * On success the flag is set to true directly rather than re-read from the server; failures
     * share code 306 with status and logout.
     */
    private int loginAgent(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).loginAgent(
                    prefs.getString("organization", null),
                    prefs.getString("login", null)
            );

            if(response.getCode() == 200){
                agentAvailable = true;
                result = 303;
            } else {
                if(response.getCode() == 403){
                    result = 104;
                } else {
                    if(response.getCode() == 401){
                        result = 103;
                    } else {
                        result = 306;
                    }
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            result = 306;
        }

        return result;
    }

    /**
     * Mirrors loginAgent, with success setting the flag to false and returning 304.
     */
    private int logoutAgent(){

        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            Response response = MSGClient.getInstance(mContext).logoutAgent(
                    prefs.getString("organization", null),
                    prefs.getString("login", null)
            );
            if(response.getCode() == 200){
                agentAvailable = false;
                result = 304;
            } else {
                if(response.getCode() == 403){
                    result = 104;
                } else {
                    if(response.getCode() == 401){
                        result = 103;
                    } else {
                        result = 306;
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            result = 306;
        }

        return result;
    }

    /**
     * Sends whatever getSkillToUpdate returns; success gives 301, and failures other than 401 and
     * 403, including exceptions, give 305.
     */
    private int editSkill(){
        int result = 0;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            Response response = MSGClient.getInstance(mContext).editSkill(
                    prefs.getString("organization", null),
                    prefs.getString("login", null),
                    getSkillToUpdate()
            );
            if(response.getCode() == 200){
                result = 301;
            } else {
                if(response.getCode() == 403){
                    result = 104;
                } else {
                    if(response.getCode() == 401){
                        result = 103;
                    } else {
                        result = 305;
                    }
                }
            }
        }catch (Exception e) {
            Crashlytics.logException(e);
            result = 305;
        }

        return result;
    }

    /**
     * Empties the skill list in place and resets LAST_UPDATED; the queueAgents map and the other
     * two timestamps are left as they are.
     */
    public static void clearQueues(){
        agentAvailable = false;
        skills.clear();
        LAST_UPDATED = 0;
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        int result = 0;

        if (!NetworkUtil.isConnected(mContext)) {
            // Only the skill list has an offline fallback; the other operations return 1 with no
            // request made.
            if (params[0] == 308) {
                updateOfflineSkills();
            }
            return 1;
        }

        result = doRequestedTask(params);

        // on an authentication error, renew the session and retry once
        if (result == 103) {
            if (Authentication.renewSession(mContext) == 100) {
                result = doRequestedTask(params);
            }
        }
        return result;
    }

    /**
     * When the combined_skill_toggle resource is true, a clone is sent with cid -1 so mSkill
     * itself keeps its cid; if cloning throws CloneNotSupportedException, the original mSkill is
     * sent unchanged.
     */
    private Skill getSkillToUpdate(){
        Skill skillToUpdate = mSkill;
        if(mContext.getResources().getBoolean(R.bool.combined_skill_toggle)) {
            try {
                skillToUpdate = (Skill) mSkill.clone();
                skillToUpdate.setQueueCid((short)-1); // combined
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return skillToUpdate;
    }

    /**
     * params must be non-empty; a code outside 308 to 313 sends nothing and returns 0.
     */
    private int doRequestedTask(Integer... params) {
        int result = 0;

        switch(params[0]){
            case 308:
                result = updateSkills();
                break;
            case 309:
                result = updateAgentStatus();
                break;
            case 310:
                result = loginAgent();
                break;
            case 311:
                result = logoutAgent();
                break;
            case 312:
                result = editSkill();
                break;
            case 313:
                result = updateQueueAgents();
                break;
        }

        return result;
    }
}
