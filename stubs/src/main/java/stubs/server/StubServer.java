// Stand-in for the telephony server that MSGClient talks to (HTTP + JSON on loopback), with its state
// in memory, loaded from stubs/server/seed.json. Dates are epoch milliseconds.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Fields that identify an item of a list, for PUT on /lists/{name}. */
    private static final Map<String, String[]> KEYS = Map.of("modes", new String[]{},
            "endUserNumbers", new String[]{"fullNumber"}, "members", new String[]{"login"},
            "skills", new String[]{"serviceNumber", "queueCid"}, "absenceReasons", new String[]{"id"});
    /** Lists that a PUT may add to (the others only change existing items). */
    private static final Set<String> ADDABLE = Set.of("modes", "members", "absenceReasons");
    /** Product a user needs for a resource (list name or path word). */
    private static final Map<String, int[]> PRODUCTS = Map.of("whitepages", new int[]{3100},
            "reservedConferences", new int[]{5000, 5001}, "conferences", new int[]{5000, 5001},
            "members", new int[]{3002});

    private final HttpServer http;
    private final JsonObject state;
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();

    private StubServer(int port) throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : state.getAsJsonArray("absences")) {
            JsonObject a = e.getAsJsonObject();
            // seed absences are placed relative to the start time
            if (a.has("startInMinutes")) a.addProperty("startTime", now + a.remove("startInMinutes").getAsLong() * 60000);
            if (a.has("endInMinutes")) a.addProperty("endTime", now + a.remove("endInMinutes").getAsLong() * 60000);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with fresh state from the seed (waiting up to two minutes while the port is taken). */
    public static StubServer start(int port) {
        for (long end = System.currentTimeMillis() + 120000; ; ) {
            try {
                return new StubServer(port);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException(e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject state() {
        return state;
    }

    public List<String> outbox() {
        return outbox;
    }

    /** Gives the user an incoming call (state 2 ringing, 3 answered). */
    public synchronized void ringUser(String login, String fromNumber, int callState) {
        JsonObject call = newCall(login, 0, callState, fromNumber, user(login).getAsJsonObject("userData").get("fullNumber").getAsString());
        state.getAsJsonArray("calls").add(call);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("StubServer listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "8089"));
        Thread.currentThread().join();
    }

    // HTTP plumbing

    private void handle(HttpExchange exchange) {
        JsonObject answer;
        try {
            List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getPath().substring(1).split("/")));
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, query, body.isJsonNull() ? null : body,
                        exchange.getRequestHeaders().getFirst("X-Session-Id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = code(400);
        }
        try {
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(answer.get("code").getAsInt(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JsonObject code(int code) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        return json;
    }

    private static JsonObject ok(String name, JsonElement value) {
        JsonObject json = code(200);
        json.add(name, value == null ? JsonNull.INSTANCE : value);
        return json;
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty() && !value.equals("null");
    }

    // Routing: /api/[orgs/{org}/[users/{login}/]]{resource}/...

    private JsonObject route(String method, List<String> p, Map<String, String> q, JsonElement body, String sessionId) {
        if (p.get(0).equals("store")) {
            JsonElement app = state.getAsJsonObject("store").get(p.get(2));
            return app == null ? code(404) : merge(code(200), app.getAsJsonObject());
        }
        if (p.get(0).equals("admin")) {
            if (p.get(1).equals("calls")) {
                JsonObject b = body.getAsJsonObject();
                ringUser(b.get("to").getAsString(), b.get("from").getAsString(), b.get("state").getAsInt());
                return code(200);
            }
            return ok("outbox", GSON.toJsonTree(outbox));
        }
        p.remove(0);
        if (p.get(0).equals("login")) {
            return login(body.getAsJsonObject());
        }
        if (p.get(0).equals("password")) {
            return password(p.get(1), body.getAsJsonObject());
        }
        String login = sessionId == null ? null : sessions.get(sessionId);
        if (login == null) {
            return code(401);
        }
        JsonObject user = user(login);
        JsonObject owner = null;
        if (p.get(0).equals("orgs")) {
            if (given(p.get(1)) && !p.get(1).equals(org())) return code(403);
            p = p.subList(2, p.size());
            if (p.get(0).equals("users")) {
                if (given(p.get(1)) && !p.get(1).equals(login)) return code(403);
                p = p.subList(2, p.size());
                owner = user;
            }
        }
        int[] needed = PRODUCTS.get(p.get(0).equals("lists") ? p.get(1) : p.get(0));
        if (needed != null && Arrays.stream(needed).noneMatch(id -> hasProduct(user, id))) {
            return code(403);
        }
        boolean get = method.equals("GET");
        switch (p.get(0)) {
            case "logout":
                sessions.remove(sessionId);
                return code(200);
            case "subscriptions":
                JsonArray subscriptions = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("products")) {
                    JsonObject product = new JsonObject(), subscription = new JsonObject();
                    product.add("id", id);
                    subscription.add("product", product);
                    subscriptions.add(subscription);
                }
                return ok("subscriptions", subscriptions);
            case "settings":
                JsonObject settings = user.getAsJsonObject("settings");
                if (get) {
                    JsonElement value = settings.get(p.get(1));
                    return value == null ? code(200) : merge(code(200), value.getAsJsonObject());
                }
                settings.add(p.get(1), body);
                return code(200);
            case "lists":
                return get ? ok(p.get(1), list(owner, p.get(1), false)) : putItem(owner, p.get(1), body.getAsJsonObject());
            case "absences":
                return absences(method, p, q, body, login);
            case "calls":
                return calls(method, p, q, body, login);
            case "conferences":
                JsonObject conference = body.getAsJsonObject();
                conference.addProperty("id", String.valueOf(nextId()));
                conference.addProperty("number", state.get("conferenceNumber").getAsString());
                conference.addProperty("pinCode", String.format("%04d", random.nextInt(10000)));
                if (str(conference, "scheduled") == null) {
                    conference.addProperty("scheduled", System.currentTimeMillis());
                }
                list(user, "reservedConferences", true).add(conference);
                return ok("reservedConference", conference);
            case "contacts":
                if (p.size() > 1) {
                    JsonObject images = state.getAsJsonObject("images");
                    if (get) return ok("contactImage", images.get(p.get(1)));
                    images.add(p.get(1), body);
                    return code(200);
                }
                return ok("contactList", contacts(Integer.parseInt(q.getOrDefault("departmentId", "-1")),
                        Integer.parseInt(q.getOrDefault("id", "-1"))));
            case "terminals":
                JsonObject terminals = state.getAsJsonObject("terminals");
                if (given(q.get("login"))) {
                    JsonObject one = new JsonObject();
                    if (terminals.has(q.get("login"))) one.add(q.get("login"), terminals.get(q.get("login")));
                    terminals = one;
                }
                return ok("terminalMap", terminals);
            case "servicenumbers":
                JsonElement log = state.getAsJsonObject("serviceNumberCallLog").get(p.get(1));
                return ok("callLog", log == null ? new JsonArray() : log);
            case "sms":
            case "email":
                JsonObject message = body.getAsJsonObject();
                if (!message.has("recipients") || message.getAsJsonArray("recipients").isEmpty()) return code(400);
                send(p.get(0).toUpperCase() + " from " + login + " to " + message.get("recipients") + ": "
                        + (message.has("subject") ? message.get("subject").getAsString() + " / " : "") + message.get("message").getAsString());
                return code(200);
            case "queues":
                JsonArray agents = new JsonArray();
                for (String name : users().keySet()) {
                    for (JsonElement e : list(user(name), "skills", false)) {
                        JsonObject skill = e.getAsJsonObject();
                        if (skill.get("serviceNumber").getAsString().equals(p.get(1)) && skill.get("queueCid").getAsString().equals(p.get(2))) {
                            JsonObject agent = new JsonObject();
                            agent.add("login", user(name).getAsJsonObject("userData").get("fullNumber"));
                            agent.add("state", user(name).getAsJsonObject("settings").getAsJsonObject("agentState").getAsJsonObject("agentState").get("status"));
                            agent.addProperty("active", !skill.has("deactivated") || !skill.get("deactivated").getAsBoolean());
                            agents.add(agent);
                        }
                    }
                }
                return ok("agents", agents);
            case "whitepages":
                return ok("results", search(q.getOrDefault("q", "")));
            default:
                return code(404);
        }
    }

    // State helpers

    private String org() {
        return state.get("organization").getAsString();
    }

    private JsonObject users() {
        return state.getAsJsonObject("users");
    }

    private JsonObject user(String login) {
        return users().getAsJsonObject(login);
    }

    private static boolean hasProduct(JsonObject user, int id) {
        for (JsonElement e : user.getAsJsonArray("products")) {
            if (e.getAsInt() == id) return true;
        }
        return false;
    }

    private long nextId() {
        long id = state.get("nextId").getAsLong();
        state.addProperty("nextId", id + 1);
        return id;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue().deepCopy());
        }
        return into;
    }

    private void send(String message) {
        outbox.add(message);
        System.out.println("[StubServer] " + message);
    }

    /** A user's list (null owner: the organization's); a user without one sees, and on write copies, the organization's. */
    private JsonArray list(JsonObject owner, String name, boolean write) {
        JsonObject lists = owner == null ? state.getAsJsonObject("lists") : owner.getAsJsonObject("lists");
        JsonElement orgList = state.getAsJsonObject("lists").get(name);
        if (!lists.has(name)) {
            if (!write) return orgList == null ? new JsonArray() : orgList.getAsJsonArray();
            lists.add(name, orgList == null || owner == null ? new JsonArray() : orgList.deepCopy());
        }
        return lists.getAsJsonArray(name);
    }

    /** Changes the items matching the body's key fields; a skill with queueCid -1 sets "deactivated" on all queues of its number. */
    private JsonObject putItem(JsonObject owner, String name, JsonObject item) {
        String[] keys = KEYS.get(name);
        if (keys == null) return code(405);
        boolean allQueues = "-1".equals(str(item, "queueCid"));
        JsonArray list = list(owner, name, true);
        boolean found = false;
        for (JsonElement e : list) {
            JsonObject old = e.getAsJsonObject();
            boolean match = true;
            for (String key : keys) {
                match &= String.valueOf(str(old, key)).equals(str(item, key)) || key.equals("queueCid") && allQueues;
            }
            if (match) {
                found = true;
                for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                    if (allQueues ? field.getKey().equals("deactivated") : !Arrays.asList(keys).contains(field.getKey())) {
                        old.add(field.getKey(), field.getValue());
                    }
                }
            }
        }
        if (!found && !ADDABLE.contains(name)) return code(404);
        if (!found) list.add(item);
        return code(200);
    }

    // Authentication

    private JsonObject login(JsonObject dto) {
        JsonObject user = given(str(dto, "login")) ? user(str(dto, "login")) : null;
        if (user == null || !user.get("password").getAsString().equals(str(dto, "password"))) {
            return code(401);
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, dto.get("login").getAsString());
        JsonObject answer = ok("sessionId", GSON.toJsonTree(sessionId));
        answer.add("userData", user.get("userData"));
        return answer;
    }

    private JsonObject password(String how, JsonObject dto) {
        JsonObject user = given(str(dto, "login")) ? user(str(dto, "login")) : null;
        if (user == null) {
            return code(404);
        }
        String number = user.getAsJsonObject("userData").get("fullNumber").getAsString();
        send(how.equals("sms") ? "SMS to " + number + ": your password is " + user.get("password").getAsString()
                : "E-MAIL to " + str(dto, "login") + ": a password reset link was sent");
        return code(200);
    }

    private static String str(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    // Absences: one list for the organization; current = start <= now < end (or no end)

    private boolean current(JsonObject a, String login) {
        long now = System.currentTimeMillis();
        return a.get("login").getAsString().equals(login) && a.get("startTime").getAsLong() <= now
                && (str(a, "endTime") == null || now < a.get("endTime").getAsLong());
    }

    private JsonObject currentAbsence(String login) {
        for (JsonElement e : state.getAsJsonArray("absences")) {
            if (current(e.getAsJsonObject(), login)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject absences(String method, List<String> p, Map<String, String> q, JsonElement body, String login) {
        JsonArray absences = state.getAsJsonArray("absences");
        if (method.equals("GET") && p.size() == 1) {
            JsonArray found = new JsonArray();
            for (JsonElement e : absences) {
                if (!given(q.get("login")) || str(e.getAsJsonObject(), "login").equals(q.get("login"))) found.add(e);
            }
            return ok("absenceEntries", found);
        }
        if (method.equals("GET")) {
            return ok("absence", currentAbsence(login));
        }
        if (method.equals("DELETE")) {
            boolean all = p.get(1).equals("current");
            boolean removed = false;
            for (int i = absences.size() - 1; i >= 0; i--) {
                JsonObject a = absences.get(i).getAsJsonObject();
                if (all ? current(a, login) : a.get("id").getAsString().equals(p.get(1))) {
                    absences.remove(i);
                    removed = true;
                }
            }
            return removed || all ? code(200) : code(404);
        }
        JsonObject entry = body.getAsJsonObject();
        long now = System.currentTimeMillis();
        if (!given(str(entry, "login"))) entry.addProperty("login", login);
        boolean setCurrent = p.size() > 1;
        if (setCurrent) {
            for (int i = absences.size() - 1; i >= 0; i--) {
                if (current(absences.get(i).getAsJsonObject(), entry.get("login").getAsString())) absences.remove(i);
            }
            if (str(entry, "startTime") == null) entry.addProperty("startTime", now);
            // a null end with duration 0 is an absence without end
            long duration = Long.parseLong(q.getOrDefault("duration", "0"));
            if (str(entry, "endTime") == null && duration != 0) entry.addProperty("endTime", now + duration * 60000);
        }
        if (str(entry, "startTime") == null || str(entry, "endTime") == null && !setCurrent) return code(400);
        entry.addProperty("id", nextId());
        entry.addProperty("organization", org());
        entry.addProperty("registeredBy", login);
        entry.addProperty("creationTime", now);
        if (str(entry, "reasonId") == null) entry.addProperty("reasonId", 0);
        absences.add(entry);
        return ok(setCurrent ? "absence" : "absenceEntry", entry);
    }

    // Directory

    private JsonArray contacts(int departmentId, int id) {
        JsonArray found = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("contacts")) {
            JsonObject contact = e.getAsJsonObject().deepCopy();
            if (id >= 0 && contact.get("id").getAsInt() != id
                    || departmentId >= 0 && contact.has("departmentId") && contact.get("departmentId").getAsInt() != departmentId) {
                continue;
            }
            String login = str(contact, "login");
            JsonObject absence = login == null ? null : currentAbsence(login);
            contact.addProperty("absenceId", absence == null ? -1 : absence.get("id").getAsInt());
            for (JsonElement c : state.getAsJsonArray("calls")) {
                JsonObject call = c.getAsJsonObject();
                if (call.get("owner").getAsString().equals(login)) {
                    boolean outgoing = call.get("triggerPoint").getAsInt() == 1;
                    contact.addProperty(outgoing ? "outboundState" : "inboundState", call.get("state").getAsInt());
                }
            }
            found.add(contact);
        }
        return found;
    }

    private JsonArray search(String query) {
        JsonArray results = new JsonArray();
        String text = query.trim().toLowerCase();
        String digits = query.replaceAll("[^0-9]", "");
        for (JsonElement e : state.getAsJsonArray("whitepages")) {
            for (String line : e.getAsString().split("\r?\n")) {
                String value = line.substring(line.indexOf(':') + 1).toLowerCase();
                boolean name = line.startsWith("FN") || line.startsWith("N:") || line.startsWith("ORG");
                if (!text.isEmpty() && name && value.contains(text)
                        || line.startsWith("TEL") && !digits.isEmpty() && value.replaceAll("[^0-9]", "").contains(digits)) {
                    results.add(e);
                    break;
                }
            }
        }
        return results;
    }

    // Call control: one list of active calls, each with its owner's login

    private JsonObject newCall(String owner, int triggerPoint, int callState, String calling, String dialled) {
        JsonObject call = new JsonObject();
        call.addProperty("sessionId", nextId());
        call.addProperty("owner", owner);
        call.addProperty("organization", org());
        call.addProperty("triggerPoint", triggerPoint);
        call.addProperty("state", callState);
        call.addProperty("callingNumber", calling);
        call.addProperty("dialledNumber", dialled);
        call.addProperty("creationTime", System.currentTimeMillis());
        return call;
    }

    /** Ends a call and writes it to its owner's call log. */
    private void end(JsonObject call, int cause) {
        state.getAsJsonArray("calls").remove(call);
        boolean outgoing = call.get("triggerPoint").getAsInt() == 1;
        JsonObject entry = new JsonObject();
        entry.add("callStart", call.get("creationTime"));
        entry.addProperty("cause", call.get("state").getAsInt() == 3 ? cause : 10);
        entry.addProperty("duration", (System.currentTimeMillis() - call.get("creationTime").getAsLong()) / 1000);
        entry.addProperty("triggerPoint", outgoing ? 1 : 0);
        entry.add("peerNumber", call.get(outgoing ? "dialledNumber" : "callingNumber"));
        entry.add("genericNumber", call.get("genericNumber"));
        list(user(call.get("owner").getAsString()), "callLog", true).add(entry);
    }

    /** Ends the call for its owner; a transferee who is a user gets it ringing. */
    private void transfer(JsonObject call, String transferee) {
        end(call, 107);
        for (String name : users().keySet()) {
            if (user(name).getAsJsonObject("userData").get("fullNumber").getAsString().equals(transferee)) {
                ringUser(name, call.get("callingNumber").getAsString(), 2);
            }
        }
    }

    private List<JsonObject> callsOf(String login) {
        List<JsonObject> calls = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray("calls")) {
            if (e.getAsJsonObject().get("owner").getAsString().equals(login)) calls.add(e.getAsJsonObject());
        }
        return calls;
    }

    private JsonObject calls(String method, List<String> p, Map<String, String> q, JsonElement body, String login) {
        List<JsonObject> mine = callsOf(login);
        String action = p.size() > 1 ? p.get(p.size() - 1) : "";
        if (method.equals("GET")) {
            // an attendant sees every call of the organization
            boolean attendant = "true".equals(q.get("attendant"));
            if (attendant && !user(login).getAsJsonObject("userData").get("attendant").getAsBoolean()) return code(403);
            JsonArray calls = new JsonArray();
            for (JsonElement e : state.getAsJsonArray("calls")) {
                JsonObject call = e.getAsJsonObject();
                if ((attendant || call.get("owner").getAsString().equals(login)) && !call.has("parked")) calls.add(call);
            }
            return ok("calls", calls);
        }
        JsonObject b = body == null ? new JsonObject() : body.getAsJsonObject();
        String own = user(login).getAsJsonObject("userData").get("fullNumber").getAsString();
        if (p.size() == 1) {
            JsonObject call = newCall(login, 1, 3, str(b, "caller"), str(b, "callee"));
            call.add("genericNumber", b.get("displayNumber"));
            state.getAsJsonArray("calls").add(call);
            return code(200);
        }
        if (action.equals("transfer") && p.size() == 2) {
            for (JsonObject call : mine) {
                if (call.get("triggerPoint").getAsInt() != 1 && call.get("callingNumber").getAsString().equals(str(b, "caller"))) {
                    transfer(call, str(b, "transferee"));
                    JsonObject answer = ok("transferred", GSON.toJsonTree(true));
                    answer.addProperty("manualHangupRequired", false);
                    return answer;
                }
            }
            return ok("transferred", GSON.toJsonTree(false));
        }
        if (action.equals("connect")) {
            JsonObject in = null, out = null;
            for (JsonObject call : mine) {
                if (call.get("state").getAsInt() != 3) continue;
                if (call.get("triggerPoint").getAsInt() == 1) out = call; else in = call;
            }
            if (in == null || out == null) return code(404);
            end(in, 108);
            end(out, 108);
            return code(200);
        }
        JsonObject call = null;
        for (JsonObject c : mine) {
            if (c.get("sessionId").getAsString().equals(p.get(1))) call = c;
        }
        if (call == null) return code(404);
        switch (action) {
            case "transfer":
                transfer(call, str(b, "transferee"));
                return code(200);
            case "consult":
                call.addProperty("held", true);
                JsonObject consultation = newCall(login, 1, 3, own, str(b, "number"));
                consultation.addProperty("creationTime", Math.max(System.currentTimeMillis(), call.get("creationTime").getAsLong() + 1));
                state.getAsJsonArray("calls").add(consultation);
                return code(200);
            case "toggle":
                for (JsonObject c : mine) {
                    c.addProperty("held", !(c.has("held") && c.get("held").getAsBoolean()));
                }
                return code(200);
            case "retrieve":
                call.remove("parked");
                call.addProperty("held", false);
                return code(200);
            case "disconnect":
                end(call, 100);
                return code(200);
            case "park":
                call.addProperty("parked", true);
                return code(200);
            default:
                return code(404);
        }
    }
}
