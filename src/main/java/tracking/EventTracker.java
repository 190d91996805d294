package tracking;

import org.json.JSONObject;

import app.api.ApiClient;

/**
 * A story's slide events (show, click, videoWatched) sent to the server in order.
 */
public class EventTracker {

    public static void track(String storyId, String slideId, String event, String value, boolean isLast) {
        try {
            ApiClient.send("/stories/event", new JSONObject().put("storyId", storyId).put("slideId", slideId)
                    .put("event", event).put("value", value).put("isLast", isLast), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
