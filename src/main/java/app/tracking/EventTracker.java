/*
 * Sends two kinds of reports. trackControls POSTs a controls array with flags and blocks the
 * calling thread. track builds a widget event body and hands it to ApiClient.send with no
 * callback. Both print and swallow any exception.
 */
package app.tracking;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;

/** Reports controls and embedded-widget events. */
public class EventTracker {
    /** Sent from a background task, so the request runs in place. */
    public static void trackControls(JSONArray controls, JSONObject flags) {
        try {
            ApiClient.post("/controls", new JSONObject().put("controls", controls).put("flags", flags));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void track(Object widgetId, Object variantId, Object elementId, String event, Object label, boolean isEnd,
                             Object data, Object action, Object actionData, Object customData) {
        try {
            // JSONObject.wrap turns each loose argument into a JSON value; a null argument becomes
            // JSONObject.NULL, so its key is still present in the body.
            JSONObject body = new JSONObject().put("widgetId", JSONObject.wrap(widgetId)).put("variantId", JSONObject.wrap(variantId))
                    .put("elementId", JSONObject.wrap(elementId)).put("event", event).put("label", JSONObject.wrap(label))
                    .put("isEnd", isEnd).put("data", JSONObject.wrap(data)).put("action", JSONObject.wrap(action))
                    .put("actionData", JSONObject.wrap(actionData)).put("customData", JSONObject.wrap(customData));
            ApiClient.send("/widgets/event", body, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
