package tracking;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.story.Logger;

/**
 * A story's slide events (show, click, videoWatched) sent to the server in order.
 */
public class EventTracker {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void track(String storyId, String slideId, String event, String value, boolean isLast) {
        sender.execute(() -> {
            try {
                app.event.EventTracker.post("/stories/event", new JSONObject().put("storyId", storyId)
                        .put("slideId", slideId).put("event", event).put("value", value).put("isLast", isLast));
            } catch (Exception e) {
                Logger.log("Story event not sent: " + e);
            }
        });
    }
}
