// Stand-in for the engagement SDK's server: a small HTTP server on loopback (127.0.0.1). It keeps
// what it is sent (events, users and their properties and attributes, controls, push tokens,
// interactions) and the campaigns, controls and widgets a run defines, and computes each answer
// from what it holds. The stories/study/widget routes are StoriesRoutes, mounted here too.
package insightsserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InsightsServer {
    /**
     * Campaigns by id: {id, type FLOW|STUDY|JOURNEY, triggerEvents, priority?, loaderSettings?, steps (FLOW) |
     * questions... (STUDY) | nextFlow (JOURNEY: the id of a FLOW campaign with that journeyId, which is offered
     * only through its journey)}.
     */
    public final Map<String, JSONObject> campaigns = new LinkedHashMap<>();
    /** Controls and feature flags as sent at init and on refresh. */
    public JSONArray controls = new JSONArray();
    /** Widgets: element id -> {widgetId, triggerEvents}; an event they name marks them updated. */
    public final Map<String, JSONObject> widgetTriggers = new LinkedHashMap<>();
    /** Whether this install is in tag mode (the element picker), as the dashboard sets it. */
    public boolean tagMode;
    /** How many campaigns a client may show (-1: no limit), sent with the init data. */
    public int campaignLimit = -1;
    /** How many campaigns a session may show (0: no session limit), sent with the init data. */
    public int sessionCampaignLimit;
    /** How long the client may keep the init data (ms), sent with it. */
    public long initCacheTTL;
    /** Widget mode ALL|SELECTED|NONE; null: SELECTED when a widget is defined, else NONE. */
    public String widgetMode;
    /** Events sent on in SELECTED widget mode. */
    public JSONArray selectedEvents = new JSONArray();
    /** Derived events: event name -> [{eventName, properties}], derived when every named property has that value. */
    public JSONObject eventMatchers = new JSONObject();
    /** Users by id: {properties, attributes}. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** Every request body by path, in order. */
    public final Map<String, List<JSONObject>> received = new LinkedHashMap<>();
    /** The init data last sent to each user, for patches. */
    final Map<String, JSONObject> lastInit = new LinkedHashMap<>();
    public final StoriesRoutes stories = new StoriesRoutes();
    HttpServer server;

    public static InsightsServer start(int port) throws Exception {
        InsightsServer s = new InsightsServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.stories.registerOn(s.server);
        s.routes();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void defineCampaign(JSONObject campaign) {
        campaigns.put(campaign.optString("id"), campaign);
    }

    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    public synchronized JSONObject user(String userId) throws Exception {
        JSONObject u = users.get(userId);
        if (u == null) {
            u = new JSONObject().put("properties", new JSONObject()).put("attributes", new JSONObject());
            users.put(userId, u);
        }
        return u;
    }

    interface Handler {
        JSONObject answer(JSONObject body) throws Exception;
    }

    void on(String path, Handler h) {
        server.createContext(path, StoriesRoutes.route(ex -> {
            JSONObject body = StoriesRoutes.body(ex);
            JSONObject answer;
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                answer = h.answer(body);
            }
            StoriesRoutes.reply(ex, answer);
        }));
    }

    void routes() {
        on("/init", b -> {
            JSONObject data = initData();
            JSONObject last = lastInit.get(b.optString("userId"));
            // A copy: a run that edits its controls or campaigns in place still gets a patch.
            lastInit.put(b.optString("userId"), new JSONObject(data.toString()));
            if (b.optBoolean("hasCache") && last != null) {
                return StoriesRoutes.ok(new JSONObject().put("patchString", patch(last, data).toString()));
            }
            return StoriesRoutes.ok(data);
        });
        on("/campaigns/trigger", b -> StoriesRoutes.ok(trigger(b)));
        on("/widgets/update", b -> {
            JSONArray updated = new JSONArray();
            JSONArray events = b.optJSONArray("events");
            for (JSONObject w : widgetTriggers.values()) {
                JSONArray names = w.optJSONArray("triggerEvents");
                for (int i = 0; events != null && i < events.length(); i++) {
                    if (contains(names, events.getJSONObject(i).optString("eventName"))) {
                        updated.put(w.optString("widgetId"));
                        break;
                    }
                }
            }
            return StoriesRoutes.ok(new JSONObject().put("updatedWidgets", updated));
        });
        on("/users/identify", b -> {
            JSONObject sent = b.optJSONObject("user");
            String id = sent != null && sent.has("userId") ? sent.optString("userId") : b.optString("userId");
            JSONObject attrs = user(id).getJSONObject("attributes");
            JSONObject given = sent == null ? null : sent.optJSONObject("attributes");
            for (Iterator<String> it = given == null ? null : given.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                attrs.put(k, given.get(k));
            }
            return new JSONObject().put("attributes", attrs);
        });
        on("/users/properties", b -> {
            JSONObject props = user(b.optString("userId")).getJSONObject("properties");
            JSONObject given = b.optJSONObject("properties");
            for (Iterator<String> it = given == null ? null : given.keys(); it != null && it.hasNext(); ) {
                String k = it.next();
                props.put(k, given.get(k));
            }
            return StoriesRoutes.ok(props);
        });
        on("/attributes", b -> {
            JSONObject attrs = user(b.optString("userId")).getJSONObject("attributes");
            JSONObject found = new JSONObject();
            JSONArray keys = b.optJSONArray("keys");
            for (int i = 0; keys != null && i < keys.length(); i++) {
                if (attrs.has(keys.getString(i))) found.put(keys.getString(i), attrs.get(keys.getString(i)));
            }
            return new JSONObject().put("attributes", found);
        });
        on("/controls/fetch", b -> new JSONObject().put("controls", controls));
        on("/events", b -> StoriesRoutes.ok(new JSONObject().put("stored", count("/events", "events"))));
        for (String path : new String[]{"/events/first", "/events/track", "/widgets/event", "/interactions", "/controls",
                "/push/register", "/push/permission", "/notifications/event"}) {
            on(path, b -> StoriesRoutes.ok(new JSONObject().put("count", received.get(path).size())));
        }
    }

    /**
     * The init data: the campaigns by type with their trigger events (a JOURNEY listed with the flows under its own
     * journeyId), the controls, widget ids and mode, selected events, derived events, limits and cache TTL.
     */
    JSONObject initData() throws Exception {
        JSONArray flows = new JSONArray(), studies = new JSONArray();
        for (JSONObject c : campaigns.values()) {
            JSONObject entry = new JSONObject().put("triggerEvents", c.optJSONArray("triggerEvents"))
                    .put("priority", c.optInt("priority", 0)).put("loaderSettings", c.optJSONObject("loaderSettings"));
            if (c.optString("type").equals("JOURNEY")) {
                flows.put(entry.put("flowId", c.optString("id")).put("journeyId", c.optString("id")).put("blockers", new JSONArray()));
            } else if (c.optString("type").equals("FLOW") && !c.has("journeyId")) {
                flows.put(entry.put("flowId", c.optString("id")).put("blockers", new JSONArray()));
            } else if (c.optString("type").equals("STUDY")) {
                studies.put(entry.put("studyId", c.optString("id")).put("userFilters", new JSONArray()));
            }
        }
        JSONArray widgetIds = new JSONArray();
        for (JSONObject w : widgetTriggers.values()) {
            JSONArray names = w.optJSONArray("triggerEvents");
            for (int i = 0; names != null && i < names.length(); i++) widgetIds.put(names.getString(i));
        }
        return new JSONObject().put("flows", flows).put("studies", studies).put("controls", controls)
                .put("widgetIds", widgetIds).put("widgetMode", widgetMode != null ? widgetMode : widgetIds.length() > 0 ? "SELECTED" : "NONE")
                .put("tagMode", tagMode).put("campaignLimit", campaignLimit).put("sessionCampaignLimit", sessionCampaignLimit)
                .put("initCacheTTL", initCacheTTL).put("selectedEvents", selectedEvents).put("eventMatchers", eventMatchers);
    }

    /**
     * The first asked-for campaign the server holds for this event or an event it derives (or, with no event, the
     * first asked-for one); none gives an empty data.
     */
    JSONObject trigger(JSONObject b) throws Exception {
        String event = b.optString("eventName");
        List<String> names = derived(event, b.optJSONObject("properties"));
        JSONArray asked = b.optJSONArray("campaigns");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject c = campaigns.get(asked.getJSONObject(i).optString("id"));
            // A launch with no event (a flow's LAUNCH_CAMPAIGN action) asks for the campaign itself.
            if (c == null || !event.isEmpty() && names.stream().noneMatch(n -> contains(c.optJSONArray("triggerEvents"), n))) continue;
            if (c.optString("type").equals("JOURNEY")) {
                JSONObject next = campaigns.get(c.optString("nextFlow"));
                if (next == null) continue;
                return new JSONObject().put("campaignType", "JOURNEY").put("journeyData", new JSONObject().put("nextFlow", new JSONObject()
                        .put("flowId", next.optString("id")).put("journeyId", c.optString("id"))
                        .put("triggerEvents", next.optJSONArray("triggerEvents")).put("priority", next.optInt("priority", 0))));
            }
            if (c.optString("type").equals("FLOW")) {
                JSONObject flow = new JSONObject().put("flowId", c.optString("id"))
                        .put("flowSteps", c.optJSONArray("steps") == null ? new JSONArray() : c.optJSONArray("steps"));
                return new JSONObject().put("campaignType", "FLOW").put("flowData", c.has("journeyId") ? flow.put("journeyId", c.optString("journeyId")) : flow);
            }
            if (c.optString("type").equals("STUDY")) {
                return new JSONObject().put("campaignType", "STUDY").put("studyData", new JSONObject()
                        .put("studyId", c.optString("id")).put("showThankYouScreen", c.optBoolean("showThankYouScreen"))
                        .put("thankYouScreenText", c.optString("thankYouScreenText", "Thanks"))
                        .put("questions", c.optJSONArray("questions") == null ? new JSONArray() : c.optJSONArray("questions"))
                        .put("delay", c.optInt("delay", 0)));
            }
        }
        return new JSONObject();
    }

    /** The event and the events eventMatchers derive from it with these properties (each named property equal as text). */
    List<String> derived(String event, JSONObject properties) throws Exception {
        List<String> names = new ArrayList<>();
        names.add(event);
        JSONArray defs = eventMatchers.optJSONArray(event);
        for (int i = 0; defs != null && i < defs.length(); i++) {
            JSONObject want = defs.getJSONObject(i).optJSONObject("properties");
            boolean ok = true;
            for (Iterator<String> it = want == null ? null : want.keys(); ok && it != null && it.hasNext(); ) {
                String k = it.next();
                ok = properties != null && properties.has(k) && String.valueOf(properties.get(k)).equals(String.valueOf(want.get(k)));
            }
            if (ok) names.add(defs.getJSONObject(i).optString("eventName"));
        }
        return names;
    }

    /** Replace/add/remove operations turning one init data into the next (top-level keys). */
    static JSONArray patch(JSONObject from, JSONObject to) throws Exception {
        JSONArray ops = new JSONArray();
        for (Iterator<String> it = to.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!from.has(k)) ops.put(new JSONObject().put("op", "add").put("path", "/" + k).put("value", to.get(k)));
            else if (!from.get(k).toString().equals(to.get(k).toString()))
                ops.put(new JSONObject().put("op", "replace").put("path", "/" + k).put("value", to.get(k)));
        }
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!to.has(k)) ops.put(new JSONObject().put("op", "remove").put("path", "/" + k));
        }
        return ops;
    }

    int count(String path, String key) {
        int n = 0;
        for (JSONObject b : received.get(path)) n += b.optJSONArray(key) == null ? 0 : b.optJSONArray(key).length();
        return n;
    }

    static boolean contains(JSONArray a, String s) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(s)) return true;
        return false;
    }
}
