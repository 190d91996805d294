package app.tracking;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.story.Logger;

/**
 * An embedded widget's events (show, click) sent to the server in order.
 */
public class EventTracker {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void track(String widgetId, String variantId, String stepId, String event, String value, boolean isEnd,
                             String data, String action, String actionData, JSONObject customData) {
        sender.execute(() -> {
            try {
                app.event.EventTracker.post("/widget/event", new JSONObject().put("widgetId", widgetId)
                        .put("variantId", variantId).put("stepId", stepId).put("event", event).put("value", value)
                        .put("isEnd", isEnd).put("data", data).put("action", action).put("actionData", actionData)
                        .put("customData", customData));
            } catch (Exception e) {
                Logger.log("Widget event not sent: " + e);
            }
        });
    }
}
