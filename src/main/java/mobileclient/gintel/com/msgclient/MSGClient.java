/*
 * Process-wide HTTP gateway: getInstance builds one instance, which reads the server base URL from
 * resources and a starting session id from default shared preferences. Each public method builds a
 * path with user() and enc(), and optionally a body made with obj() or taken from a model object.
 * It hands these to the private call(), which performs the request and returns a JsonObject that
 * always holds a "code" property. Methods declared to return JsonElement hand that object back as
 * is; the others map it onto a Response subclass with Gson. The session id is the only
 * per-instance state that changes after construction, and every call reads it.
 */
package mobileclient.gintel.com.msgclient;

import android.content.Context;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import mobileclient.gintel.com.R;
import mobileclient.gintel.com.model.absence.AbsenceEntry;
import mobileclient.gintel.com.model.absence.AbsenceReason;
import mobileclient.gintel.com.model.absence.Mode;
import mobileclient.gintel.com.model.authentication.LoginDto;
import mobileclient.gintel.com.model.callcontrol.CallDto;
import mobileclient.gintel.com.model.callcontrol.TransferDto;
import mobileclient.gintel.com.model.conference.Conference;
import mobileclient.gintel.com.model.configuration.DisplayNumber;
import mobileclient.gintel.com.model.directory.ContactImage;
import mobileclient.gintel.com.model.directory.EndUserNumber;
import mobileclient.gintel.com.model.messaging.EmailDto;
import mobileclient.gintel.com.model.messaging.SmsDto;
import mobileclient.gintel.com.model.namevalue.ListEntry;
import mobileclient.gintel.com.model.queue.Skill;
import mobileclient.gintel.com.model.synchronization.SyncMember;
import mobileclient.gintel.com.msgclient.types.AddAbsenceEntryResponse;
import mobileclient.gintel.com.msgclient.types.EditSyncMemberResponse;
import mobileclient.gintel.com.msgclient.types.GetAbsenceActivatedForMobileResponse;
import mobileclient.gintel.com.msgclient.types.GetAbsenceEntriesResponse;
import mobileclient.gintel.com.msgclient.types.GetAbsenceEntryResponse;
import mobileclient.gintel.com.msgclient.types.GetAcdGroupNumberNumberResponse;
import mobileclient.gintel.com.msgclient.types.GetActiveCallsResponse;
import mobileclient.gintel.com.msgclient.types.GetActiveProfileResponse;
import mobileclient.gintel.com.msgclient.types.GetAgentStateResponse;
import mobileclient.gintel.com.msgclient.types.GetCompanyDisplayNumberResponse;
import mobileclient.gintel.com.msgclient.types.GetContactImageResponse;
import mobileclient.gintel.com.msgclient.types.GetDisplayNumberAfterWorkHoursResponse;
import mobileclient.gintel.com.msgclient.types.GetDisplayNumberResponse;
import mobileclient.gintel.com.msgclient.types.GetEndUserProfilesResponse;
import mobileclient.gintel.com.msgclient.types.GetNameValueResponse;
import mobileclient.gintel.com.msgclient.types.GetNoReplyTimeResponse;
import mobileclient.gintel.com.msgclient.types.GetQueueAgentsResponse;
import mobileclient.gintel.com.msgclient.types.GetSyncMembersResponse;
import mobileclient.gintel.com.msgclient.types.GetTimeRoutingActivatedForMobileResponse;
import mobileclient.gintel.com.msgclient.types.LoginResponse;
import mobileclient.gintel.com.msgclient.types.ReserveConferenceResponse;
import mobileclient.gintel.com.msgclient.types.Response;
import mobileclient.gintel.com.msgclient.types.SearchResponse;
import mobileclient.gintel.com.msgclient.types.SendEmailResponse;
import mobileclient.gintel.com.msgclient.types.SendSMSResponse;
import mobileclient.gintel.com.msgclient.types.SetCurrentAbsenceEntryResponse;
import mobileclient.gintel.com.msgclient.types.TransferCallResponse;

/**
 * Client of the telephony server: one HTTP + JSON call per method, answered with the HTTP status in
 * getCode() (0 when the server could not be reached). Dates travel as epoch milliseconds. The session
 * from loginWithDto is kept here and sent as X-Session-Id with every call.
 */
public class MSGClient {

    /**
     * Created lazily by getInstance under the class lock, then reused for the life of the process.
     */
    private static MSGClient instance;

    /**
     * Read once from the server_url string resource. call() appends each path straight onto it, so
     * every path starts with a slash and the resource should not end with one.
     */
    private final String baseUrl;
    /**
     * Shared by request bodies and typed answers, so any Date in a model travels as a JSON number:
     * a Date at epoch 1500 ms becomes 1500, and 1500 reads back as that Date.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
                    return new JsonPrimitive(date.getTime());
                }
            })
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                    // getAsLong also accepts a numeric string such as "1500". A non-numeric value
                    // throws, and because the typed call() parses outside its try block, that
                    // exception reaches the caller.
                    return new Date(json.getAsLong());
                }
            })
            .create();
    /**
     * Empty or null means no session, and call() then sends no X-Session-Id header. Volatile so
     * that a value written by loginWithDto or clearSession on one thread is seen by calls on
     * another.
     */
    private volatile String sessionId;

    /**
     * Starts from the session_id preference, or "" when it is missing. Nothing in this class
     * writes that preference, so a new process always starts again from the stored value, not from
     * the last login.
     */
    private MSGClient(Context context) {
        baseUrl = context.getString(R.string.server_url);
        sessionId = PreferenceManager.getDefaultSharedPreferences(context).getString("session_id", "");
    }

    /**
     * Passes on the application context, and the constructor keeps no context at all; contexts
     * given after the first call are ignored.
     */
    public static synchronized MSGClient getInstance(Context context) {
        if (instance == null) {
            instance = new MSGClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Only forgets the id in memory: nothing is sent to the server, and later calls go out without
     * the header.
     */
    public void clearSession() {
        sessionId = "";
    }

    /**
     * URLEncoder encodes for forms and turns spaces into "+". Swapping those for "%20" fits path
     * segments, and a literal plus is already "%2B", so it survives. Example: "a b+c" becomes
     * "a+b%2Bc", then "a%20b%2Bc". A null value becomes the text "null".
     */
    private static String enc(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /**
     * Example: user("org1", "u 1") gives "/orgs/org1/users/u%201". Both segments go through enc,
     * so a slash in either is encoded and cannot add a path level.
     */
    private static String user(String org, String login) {
        return "/orgs/" + enc(org) + "/users/" + enc(login);
    }

    /**
     * Builds a one-property object by runtime type: a JsonElement nests as is, Booleans and
     * Numbers keep their types, and null becomes JSON null. Any other type fails the String cast
     * with ClassCastException. Example: obj("agentState", obj("status", 1)) gives
     * {"agentState":{"status":1}}.
     */
    private static JsonObject obj(String name, Object value) {
        JsonObject json = new JsonObject();
        if (value instanceof JsonElement) {
            json.add(name, (JsonElement) value);
        } else if (value instanceof Boolean) {
            json.addProperty(name, (Boolean) value);
        } else if (value instanceof Number) {
            json.addProperty(name, (Number) value);
        } else {
            json.addProperty(name, (String) value);
        }
        return json;
    }

    /** Sends one request; the answer's "code" is the HTTP status, or 0 when the server can't be reached. */
    private JsonObject call(String method, String path, Object body) {
        // Starts empty, so a request that fails or answers without an object still returns an
        // object holding just the code.
        JsonObject json = new JsonObject();
        int code = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            // Connecting may take up to 10 s and each read up to 30 s. A timeout lands in the
            // catch below, and code stays 0 if it struck before the status line arrived.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            // A null or empty id means no header, which covers the time before any login.
            if (sessionId != null && !sessionId.isEmpty()) {
                connection.setRequestProperty("X-Session-Id", sessionId);
            }
            // Calls without a body pass null and open no output stream. A body is serialized with
            // this Gson, so model objects and obj() trees go out the same way.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            // Sends the request and waits for the status; everything before this only configured
            // the connection.
            code = connection.getResponseCode();
            // Statuses below 400 are read from the normal stream and others from the error stream,
            // which may be null when the server sent no body.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonElement answer = JsonParser.parseReader(reader);
                    // Only a JSON object is kept. A top-level array or primitive answer is
                    // dropped, and the caller sees only the code.
                    if (answer.isJsonObject()) {
                        json = answer.getAsJsonObject();
                    }
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            // Errors are reported to Crashlytics and swallowed, never thrown to the caller. A
            // failure after the status was read still reports that status.
            Crashlytics.logException(e);
        }
        // Written last, so it replaces any "code" the server put in its body: an answer
        // {"code":"E1"} with HTTP 200 comes back with code 200.
        json.addProperty("code", code);
        return json;
    }

    /**
     * Maps the object onto the given Response type with Gson. Properties the type lacks are
     * ignored, and missing ones keep their defaults. This parse is outside the try in call(), so a
     * type mismatch throws to the caller.
     */
    private <T extends Response> T call(String method, String path, Object body, Class<T> type) {
        return gson.fromJson(call(method, path, body), type);
    }

    // Authentication

    public LoginResponse loginWithDto(LoginDto dto) {
        LoginResponse response = call("POST", "/login", dto, LoginResponse.class);
        // Only exactly 200 stores the session; a 201 or any other success code leaves the old id
        // in place. A 200 answer without a session id sets the field to null, which call() treats
        // as no session.
        if (response.getCode() == HttpURLConnection.HTTP_OK) {
            sessionId = response.getSessionId();
        }
        return response;
    }

    public Response logout() {
        // Leaves sessionId as it was; call clearSession afterwards to stop sending the old id.
        return call("POST", "/logout", null, Response.class);
    }

    public JsonElement getSubscriptions() {
        // Returned as the raw object from call(), code included, with no typed mapping.
        return call("GET", "/subscriptions", null);
    }

    public Response sendPasswordOnSMS(LoginDto dto) {
        // Both password calls post the whole LoginDto and carry X-Session-Id whenever one is held.
        return call("POST", "/password/sms", dto, Response.class);
    }

    public Response resetPassword(LoginDto dto) {
        return call("POST", "/password/reset", dto, Response.class);
    }

    // Stored settings: name/value pairs, name/value lists and single values

    public GetNameValueResponse getEndUserNameValue(String org, String login, String name) {
        // The setting name follows a literal dot inside one path segment and is encoded: name "a
        // b" gives ".../settings/namevalue.a%20b".
        return call("GET", user(org, login) + "/settings/namevalue." + enc(name), null, GetNameValueResponse.class);
    }

    public Response setEndUserNameValue(String org, String login, String name, String value) {
        // The body is {"value": value}; a null value becomes JSON null through obj.
        return call("PUT", user(org, login) + "/settings/namevalue." + enc(name), obj("value", value), Response.class);
    }

    public JsonElement getEndUserNameValueList(String org, String login, String name) {
        return call("GET", user(org, login) + "/settings/namevaluelist." + enc(name), null);
    }

    public Response setEndUserNameValueList(String org, String login, String name, List<ListEntry> entries) {
        // The list is turned into a JSON tree first so that obj nests it as {"entries":[…]}, with
        // each ListEntry written by this Gson.
        return call("PUT", user(org, login) + "/settings/namevaluelist." + enc(name), obj("entries", gson.toJsonTree(entries)), Response.class);
    }

    public GetNoReplyTimeResponse getNoReplyTime(String org, String login) {
        return call("GET", user(org, login) + "/settings/noReplyTime", null, GetNoReplyTimeResponse.class);
    }

    public Response setNoReplyTime(String org, String login, int noReplyTime) {
        // The int autoboxes to Integer and takes obj's Number branch: 45 gives {"noReplyTime":45}.
        return call("PUT", user(org, login) + "/settings/noReplyTime", obj("noReplyTime", noReplyTime), Response.class);
    }

    public GetCompanyDisplayNumberResponse getCompanyDisplayNumber(String org, String login) {
        return call("GET", user(org, login) + "/settings/companyDisplayNumber", null, GetCompanyDisplayNumberResponse.class);
    }

    public Response setCompanyDisplayNumber(String org, String login, String number, boolean show, boolean follow) {
        // The JSON names differ from the parameter names: ("123", true, false) sends
        // {"number":"123","shown":true,"auto":false}.
        JsonObject body = obj("number", number);
        body.addProperty("shown", show);
        body.addProperty("auto", follow);
        return call("PUT", user(org, login) + "/settings/companyDisplayNumber", body, Response.class);
    }

    public GetActiveProfileResponse getActiveProfile(String org, String login) {
        return call("GET", user(org, login) + "/settings/activeProfile", null, GetActiveProfileResponse.class);
    }

    public Response setActiveProfile(String org, String login, int profileId) {
        // Sends the profile id as a JSON number under activeProfile.
        return call("PUT", user(org, login) + "/settings/activeProfile", obj("activeProfile", profileId), Response.class);
    }

    public GetDisplayNumberResponse getDisplayNumber(String org, String login) {
        return call("GET", user(org, login) + "/settings/displayNumber", null, GetDisplayNumberResponse.class);
    }

    public Response setDisplayNumber(String org, String login, DisplayNumber displayNumber) {
        // Both display-number setters wrap the model as {"displayNumber":{…}} rather than sending
        // it bare.
        return call("PUT", user(org, login) + "/settings/displayNumber", obj("displayNumber", gson.toJsonTree(displayNumber)), Response.class);
    }

    public GetDisplayNumberAfterWorkHoursResponse getDisplayNumberAfterWorkHours(String org, String login) {
        return call("GET", user(org, login) + "/settings/displayNumberAfterWorkHours", null, GetDisplayNumberAfterWorkHoursResponse.class);
    }

    public Response setDisplayNumberAfterWorkHours(String org, String login, DisplayNumber displayNumber) {
        return call("PUT", user(org, login) + "/settings/displayNumberAfterWorkHours", obj("displayNumber", gson.toJsonTree(displayNumber)), Response.class);
    }

    public GetAcdGroupNumberNumberResponse getAcdGroupNumberNumber(String org, String login) {
        return call("GET", user(org, login) + "/settings/acdGroupNumber", null, GetAcdGroupNumberNumberResponse.class);
    }

    public Response setAcdGroupNumberNumber(String org, String login, String number) {
        return call("PUT", user(org, login) + "/settings/acdGroupNumber", obj("number", number), Response.class);
    }

    public GetAbsenceActivatedForMobileResponse getAbsenceActivatedForMobile(String org, String login) {
        return call("GET", user(org, login) + "/settings/absenceActivatedForMobile", null, GetAbsenceActivatedForMobileResponse.class);
    }

    public Response setAbsenceActivatedForMobile(String org, String login, boolean enabled) {
        // The boolean takes obj's Boolean branch, so enabled goes out as JSON true or false, not
        // as a string.
        return call("PUT", user(org, login) + "/settings/absenceActivatedForMobile", obj("enabled", enabled), Response.class);
    }

    public GetTimeRoutingActivatedForMobileResponse getTimeRoutingActivatedForMobile(String org, String login) {
        return call("GET", user(org, login) + "/settings/timeRoutingActivatedForMobile", null, GetTimeRoutingActivatedForMobileResponse.class);
    }

    public Response setTimeRoutingActivatedForMobile(String org, String login, boolean enabled) {
        return call("PUT", user(org, login) + "/settings/timeRoutingActivatedForMobile", obj("enabled", enabled), Response.class);
    }

    // Absence

    public GetAbsenceEntriesResponse getAbsenceEntries(String org, String login, String type, String loginName) {
        // Org-wide path: type and loginName travel as encoded query values, and a null one is sent
        // as the text "null".
        return call("GET", "/orgs/" + enc(org) + "/absences?type=" + enc(type) + "&login=" + enc(loginName), null, GetAbsenceEntriesResponse.class);
    }

    public GetAbsenceEntryResponse getCurrentAbsenceEntry(String org, String login) {
        return call("GET", user(org, login) + "/absences/current", null, GetAbsenceEntryResponse.class);
    }

    public AddAbsenceEntryResponse addAbsenceEntry(AbsenceEntry entry) {
        // The entry is the whole body, with any Date fields as epoch milliseconds; no org or login
        // goes into the path.
        return call("POST", "/absences", entry, AddAbsenceEntryResponse.class);
    }

    public SetCurrentAbsenceEntryResponse setCurrentAbsenceEntry(AbsenceEntry entry, int duration) {
        // duration is appended unencoded as an int: 30 gives "/absences/current?duration=30".
        return call("POST", "/absences/current?duration=" + duration, entry, SetCurrentAbsenceEntryResponse.class);
    }

    public Response removeCurrentAbsenceEntries(String org, String login) {
        // DELETE with no body, so no Content-Type header is set.
        return call("DELETE", user(org, login) + "/absences/current", null, Response.class);
    }

    public Response removeAbsenceEntry(String org, String login, int absenceId) {
        return call("DELETE", user(org, login) + "/absences/" + absenceId, null, Response.class);
    }

    public JsonElement getAbsenceReasons(String org, String login, int languageId) {
        // Two query forms on one org path: a numeric languageId here, and an encoded language name
        // in getAbsenceReasonsV2.
        return call("GET", "/orgs/" + enc(org) + "/lists/absenceReasons?languageId=" + languageId, null);
    }

    public JsonElement getAbsenceReasonsV2(String org, String login, String language) {
        return call("GET", "/orgs/" + enc(org) + "/lists/absenceReasons?language=" + enc(language), null);
    }

    public JsonElement getAbsenceReasonsForUser(String org, String login, String language) {
        return call("GET", user(org, login) + "/lists/absenceReasons?language=" + enc(language), null);
    }

    public Response setAbsenceReasonsForUser(String org, String login, boolean enabled, AbsenceReason reason) {
        // String concatenation writes the flag as enabled=true or enabled=false, and the reason
        // object is the body.
        return call("PUT", user(org, login) + "/lists/absenceReasons?enabled=" + enabled, reason, Response.class);
    }

    public JsonElement getAbsenceTypes(String org, int languageId) {
        return call("GET", "/orgs/" + enc(org) + "/lists/absenceTypes?languageId=" + languageId, null);
    }

    public JsonElement getModes(String org, String login) {
        return call("GET", user(org, login) + "/lists/modes", null);
    }

    public Response setMode(String org, String login, Mode mode) {
        return call("PUT", user(org, login) + "/lists/modes", mode, Response.class);
    }

    // Call control

    public Response clickToCallWithDto(String org, String login, CallDto dto) {
        return call("POST", user(org, login) + "/calls", dto, Response.class);
    }

    public TransferCallResponse transferCallWithDto(String org, String login, TransferDto dto) {
        return call("POST", user(org, login) + "/calls/transfer", dto, TransferCallResponse.class);
    }

    public GetActiveCallsResponse getAttendantActiveCalls(String org, String login) {
        // Same path as getActiveCalls, with attendant=true added.
        return call("GET", user(org, login) + "/calls?attendant=true", null, GetActiveCallsResponse.class);
    }

    public GetActiveCallsResponse getActiveCalls(String org, String login) {
        return call("GET", user(org, login) + "/calls", null, GetActiveCallsResponse.class);
    }

    public Response connectAtoC(String org, String login) {
        return call("POST", user(org, login) + "/calls/connect", null, Response.class);
    }

    public Response transferCall(long sessionId, String transferee, int type) {
        // The long parameter hides the sessionId field. It only fills the call's path segment,
        // while the X-Session-Id header still comes from the field. Example: ("x", 2) sends
        // {"transferee":"x","type":2}.
        JsonObject body = obj("transferee", transferee);
        body.addProperty("type", type);
        return call("POST", "/calls/" + sessionId + "/transfer", body, Response.class);
    }

    public Response consultationCall(long sessionId, String number) {
        return call("POST", "/calls/" + sessionId + "/consult", obj("number", number), Response.class);
    }

    public Response toggleCall(long sessionId, String callLeg) {
        // The leg operations post {"callLeg": callLeg} to the call's own path and differ only in
        // the last segment.
        return call("POST", "/calls/" + sessionId + "/toggle", obj("callLeg", callLeg), Response.class);
    }

    public Response retreiveCall(long sessionId, String callLeg) {
        return call("POST", "/calls/" + sessionId + "/retrieve", obj("callLeg", callLeg), Response.class);
    }

    public Response disconnectCall(long sessionId, String callLeg) {
        return call("POST", "/calls/" + sessionId + "/disconnect", obj("callLeg", callLeg), Response.class);
    }

    public Response parkCall(long sessionId) {
        return call("POST", "/calls/" + sessionId + "/park", null, Response.class);
    }

    // Conferences

    public JsonElement getReservedConferences(String org, String login) {
        return call("GET", user(org, login) + "/lists/reservedConferences", null);
    }

    public ReserveConferenceResponse reserveConference(String org, String login, Conference conference) {
        return call("POST", user(org, login) + "/conferences", conference, ReserveConferenceResponse.class);
    }

    // Directory

    public GetEndUserProfilesResponse getEndUserProfiles(String org) {
        return call("GET", "/orgs/" + enc(org) + "/lists/endUserProfiles", null, GetEndUserProfilesResponse.class);
    }

    public JsonElement getContacts(String org, String login, int departmentId, int contactId) {
        // Both ids are always added to the query, 0 included.
        return call("GET", user(org, login) + "/contacts?departmentId=" + departmentId + "&id=" + contactId, null);
    }

    public JsonElement getTerminals(String org, String login) {
        // Not built with user(): a null login drops the query, and any other login is encoded into
        // ?login=.
        return call("GET", "/orgs/" + enc(org) + "/terminals" + (login == null ? "" : "?login=" + enc(login)), null);
    }

    public GetContactImageResponse getContactImage(String org, String login, int contactId) {
        return call("GET", user(org, login) + "/contacts/" + contactId + "/image", null, GetContactImageResponse.class);
    }

    public Response setContactImage(String org, String login, int contactId, ContactImage image) {
        // The body is the ContactImage itself: {"base64image":"…"}.
        return call("PUT", user(org, login) + "/contacts/" + contactId + "/image", image, Response.class);
    }

    public GetSyncMembersResponse getSyncMembers(String org, String login) {
        return call("GET", "/orgs/" + enc(org) + "/lists/members", null, GetSyncMembersResponse.class);
    }

    public EditSyncMemberResponse editSyncMember(String org, String login, SyncMember member) {
        return call("PUT", "/orgs/" + enc(org) + "/lists/members", member, EditSyncMemberResponse.class);
    }

    public JsonElement getEndUserNumbers(String org, String login) {
        return call("GET", user(org, login) + "/lists/endUserNumbers", null);
    }

    public Response editEndUserNumber(String org, String login, EndUserNumber number) {
        return call("PUT", user(org, login) + "/lists/endUserNumbers", number, Response.class);
    }

    public JsonElement getEndUserAccess(String org, String login) {
        return call("GET", user(org, login) + "/lists/endUserAccessList", null);
    }

    public JsonElement getServiceNumbers(String org, String login) {
        return call("GET", user(org, login) + "/lists/serviceNumbers", null);
    }

    public SearchResponse search(String query) {
        // The only path with no org: the whole query is encoded into q, so "a b" sends
        // "/whitepages?q=a%20b".
        return call("GET", "/whitepages?q=" + enc(query), null, SearchResponse.class);
    }

    // Call logs

    public JsonElement getServiceNumberCallLog(String org, String login, String serviceNumber, String from, String to) {
        // from and to are encoded as given; their format is not checked here.
        return call("GET", "/orgs/" + enc(org) + "/servicenumbers/" + enc(serviceNumber) + "/calllog?from=" + enc(from) + "&to=" + enc(to), null);
    }

    public JsonElement getEndUserCallLog(String org, String login, String from, String to) {
        return call("GET", user(org, login) + "/lists/callLog?from=" + enc(from) + "&to=" + enc(to), null);
    }

    // Messaging

    public SendSMSResponse sendSMSWithDto(String org, String login, SmsDto dto) {
        return call("POST", user(org, login) + "/sms", dto, SendSMSResponse.class);
    }

    public SendEmailResponse sendEmailWithDto(String org, String login, EmailDto dto) {
        return call("POST", user(org, login) + "/email", dto, SendEmailResponse.class);
    }

    // Queues

    public JsonElement getSkills(String org, String login) {
        return call("GET", user(org, login) + "/lists/skills", null);
    }

    public Response editSkill(String org, String login, Skill skill) {
        return call("PUT", user(org, login) + "/lists/skills", skill, Response.class);
    }

    public GetQueueAgentsResponse getQueueAgents(String org, String login, String serviceNumber, String queueCid) {
        // serviceNumber and queueCid each become one encoded path segment.
        return call("GET", "/orgs/" + enc(org) + "/queues/" + enc(serviceNumber) + "/" + enc(queueCid) + "/agents", null, GetQueueAgentsResponse.class);
    }

    public GetAgentStateResponse getAgentState(String org, String login) {
        return call("GET", user(org, login) + "/settings/agentState", null, GetAgentStateResponse.class);
    }

    public Response loginAgent(String org, String login) {
        // The body is {"agentState":{"status":1}}; logoutAgent sends the same shape with status 0.
        return call("PUT", user(org, login) + "/settings/agentState", obj("agentState", obj("status", 1)), Response.class);
    }

    public Response logoutAgent(String org, String login) {
        return call("PUT", user(org, login) + "/settings/agentState", obj("agentState", obj("status", 0)), Response.class);
    }
}
