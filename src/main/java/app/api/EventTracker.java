/*
 * Each method builds a JSON body for one server path and hands it to ApiClient.send, which posts
 * it on its single background thread after adding the app key and user id. Errors while building a
 * body are printed here and nothing is sent. A failed request reaches the given callback's
 * onFailure on the main thread, or only the log when the callback is null. fetchCampaigns wraps
 * its ResponseCallback in an ApiCallback, since the two interfaces differ.
 */
package app.api;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import story.model.CampaignConfig;

/** The SDK's requests for events, widgets, campaigns and push. */
public class EventTracker {
    public static void trackFirstEvent(String eventName, List<String> propertyKeys, JSONObject extra, ApiCallback callback) {
        try {
            JSONObject body = new JSONObject().put("eventName", eventName).put("propertyKeys", new JSONArray(propertyKeys));
            // extra is added only when non-null, so the key is absent from the body rather than
            // null.
            if (extra != null) body.put("extra", extra);
            ApiClient.send("/events/first", body, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateWidgets(JSONArray events, ApiCallback callback) {
        try {
            ApiClient.send("/widgets/update", new JSONObject().put("events", events), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks which of the campaigns to show for the event; only a successful reply is handed on. */
    public static void fetchCampaigns(List<CampaignConfig> campaigns, String eventName, JSONObject properties, ResponseCallback callback) {
        try {
            JSONArray list = new JSONArray();
            // Only each campaign's id and type go to the server, in list order: two campaigns give
            // [{id, type}, {id, type}].
            for (CampaignConfig c : campaigns) list.put(new JSONObject().put("id", c.id).put("type", c.type));
            JSONObject body = new JSONObject().put("eventName", eventName).put("campaigns", list);
            if (properties != null) body.put("properties", properties);
            ApiClient.send("/campaigns/trigger", body, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Runs on the main thread, because ApiClient.send posts its callbacks to the
                    // main looper.
                    callback.onResponse(response);
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendRegistration(Context context, String token, String platform) {
        try {
            ApiClient.send("/push/register", new JSONObject().put("token", token).put("platform", platform), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPermissionStatus(boolean granted) {
        try {
            // granted is sent as a JSON boolean, not as text.
            ApiClient.send("/push/permission", new JSONObject().put("granted", granted), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendNotificationEvent(Context context, String notificationId, String campaignId, String event) {
        try {
            // NotificationActivity calls this with the event "open" when a notification is tapped.
            ApiClient.send("/notifications/event", new JSONObject().put("notificationId", notificationId)
                    .put("campaignId", campaignId).put("event", event), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
