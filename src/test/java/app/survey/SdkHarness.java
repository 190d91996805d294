/*
 * Gives each test a fresh SDK that talks to a loopback InsightsServer, and lets the test read back
 * what the SDK sent. start clears the SDK's static singletons and starts a new server. It hands
 * the server the one-shot settings held in the static fields, clears them, then initializes the
 * SDK and waits for its /init request. The read helpers call settle first so requests still in
 * flight are counted, and they read the shared lists under the server or routes lock.
 */
package app.survey;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.List;

import app.core.InsightsManager;
import insightsserver.InsightsServer;
import insightsserver.StoriesRoutes;

import static org.robolectric.Shadows.shadowOf;

/** Starts the loopback server stand-in and the SDK against it, as the app's start does. */
public class SdkHarness {
    /**
     * Replaced on each start; url and every read helper go through the current one.
     */
    public static InsightsServer server;
    public static StoriesRoutes routes;
    /** Set before start: the server puts this install in tag mode. */
    public static boolean tagMode;
    /** Set before start: element id -> {widgetId, triggerEvents} the server marks updated. */
    public static final java.util.Map<String, JSONObject> widgetTriggers = new java.util.HashMap<>();
    /** Set before start: campaigns the server holds. */
    public static final java.util.List<JSONObject> campaigns = new java.util.ArrayList<>();

    public static void start(Activity activity) throws Exception {
        // A server left over from an earlier start is stopped before the new one replaces it.
        if (server != null) server.stop();
        // Each test starts the SDK afresh, as a new process would.
        InsightsManager.instance = null;
        app.core.ViewManager.instance = null;
        app.core.ViewManager.focusListener = null;
        app.core.PushNotificationHelper.instance = null;
        app.core.EmbeddedWidget.shownEvents.clear();
        DraggableDialog.current = null;
        server = InsightsServer.start(0);
        routes = server.stories;
        server.tagMode = tagMode;
        // One-shot settings are cleared once copied, so a later start does not inherit them.
        tagMode = false;
        server.widgetTriggers.putAll(widgetTriggers);
        widgetTriggers.clear();
        for (JSONObject c : campaigns) server.defineCampaign(c);
        campaigns.clear();
        // url("") is the server's base address, using the port read back from server.port().
        InsightsManager.initialize(activity, "test-key", url(""));
        // Waits up to 100 rounds of 20 ms of clock for /init to arrive, then idles 200 ms more.
        for (int i = 0; i < 100 && server.received("/init").isEmpty(); i++) idle(20);
        idle(200);
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + server.port() + path;
    }

    /** Runs the main looper for ms while background requests get their real time. */
    public static void idle(long ms) {
        // Steps of 20 ms of clock, each with 10 ms of real sleep: idle(200) is ten steps, about
        // 100 ms of real time.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(10);
        }
    }

    /** Waits until the server has received nothing new for 300 ms (at most 5 s). */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        int last = -1;
        long quietSince = System.currentTimeMillis();
        // The count is the sum from received(), and any change restarts the quiet window; if
        // requests keep arriving, the loop still returns after 5 s.
        while (System.currentTimeMillis() < end) {
            int now = received();
            if (now != last) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            // Idling the looper on each pass lets queued main-thread work run, and that work may
            // send more requests.
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
    }

    static int received() {
        int n;
        // Counts everything the server recorded by path, plus the story routes' steps, uploads and
        // story events, taking each lock in turn.
        synchronized (server) {
            n = server.received.values().stream().mapToInt(List::size).sum();
        }
        synchronized (routes) {
            return n + routes.steps.size() + routes.elementUploads.size() + routes.storyEvents.size();
        }
    }

    /** Bodies the server got on a path, once in-flight requests have landed. */
    public static List<JSONObject> got(String path) {
        // Settling first means the list includes requests that were still on their way.
        settle();
        return server.received(path);
    }

    public static JSONArray steps() {
        settle();
        synchronized (routes) {
            // Copied into a new array under the lock, so the caller's array does not change
            // afterwards.
            return new JSONArray(routes.steps);
        }
    }

    public static JSONObject lastStep() throws Exception {
        JSONArray s = steps();
        // With no steps the index is -1 and getJSONObject throws.
        return s.getJSONObject(s.length() - 1);
    }

    public static boolean eventSent(String name) {
        // An event counts whether it went to /events/first or to /events/track.
        for (String path : new String[]{"/events/first", "/events/track"}) {
            for (JSONObject b : got(path)) if (name.equals(b.optString("eventName"))) return true;
        }
        return false;
    }

    public static void putStories(JSONObject... stories) {
        synchronized (routes) {
            // Stories are keyed by their id field.
            for (JSONObject s : stories) routes.stories.put(s.optString("id"), s);
        }
    }

    public static void putWidget(String elementId, JSONObject widget) {
        synchronized (routes) {
            routes.widgets.put(elementId, widget);
        }
    }

    /** Whether the server holds a story event of this kind for the slide. */
    public static boolean tracked(String event, String storyId, String slideId) {
        settle();
        synchronized (routes) {
            return routes.storyEvents.stream().anyMatch(e -> e.optString("event").equals(event)
                    && e.optString("storyId").equals(storyId) && e.optString("slideId").equals(slideId));
        }
    }

    public static boolean widgetEvent(String widgetId, String variantId, String event) {
        return got("/widgets/event").stream().anyMatch(e -> e.optString("event").equals(event)
                && e.optString("widgetId").equals(widgetId) && e.optString("variantId").equals(variantId));
    }

    public static boolean notificationEvent(String id, String event) {
        return got("/notifications/event").stream().anyMatch(e -> e.optString("event").equals(event)
                && e.optString("notificationId").equals(id));
    }

    public static String registeredToken() {
        List<JSONObject> r = got("/push/register");
        // The newest registration wins; null means none was sent.
        return r.isEmpty() ? null : r.get(r.size() - 1).optString("token");
    }

    public static Boolean permissionStatus() {
        List<JSONObject> r = got("/push/permission");
        // Null, not false, when no permission status was sent.
        return r.isEmpty() ? null : r.get(r.size() - 1).optBoolean("granted");
    }

    /** A layout node as the server sends it (every key AdData reads). */
    public static JSONObject node(String type, String value, JSONObject action, JSONObject... children) throws Exception {
        // Children go into layouts in the order given, and onAction is left out when action is
        // null.
        JSONArray kids = new JSONArray();
        for (JSONObject c : children) kids.put(c);
        JSONObject n = new JSONObject().put("offsetX", 0).put("offsetY", 0).put("margin", new JSONArray("[0,0,0,0]"))
                .put("padding", new JSONArray("[0,0,0,0]")).put("width", -1).put("height", -2).put("alignX", "CENTER")
                .put("alignY", "CENTER").put("layoutDirection", "VERTICAL").put("value", value).put("layoutType", type)
                .put("layoutWeight", 0).put("layouts", kids).put("styles", new JSONObject());
        if (action != null) n.put("onAction", action);
        return n;
    }

    public static JSONObject action(String type, String target) throws Exception {
        // The target is a plain string; tests put JSON text in it for actions that need several
        // values.
        return new JSONObject().put("action", type).put("effect", "").put("target", target).put("platform", "ANDROID");
    }

    public static void sleep(long ms) {
        // Interruption is rethrown unchecked, so callers need no throws clause.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
