/*
 * Builds one interaction report as a flat JSON object of flow, element, reward and action fields
 * and hands it to ApiClient.send for "/interactions" with no callback, so the caller never learns
 * whether it arrived.
 */
package app.analytics;

import org.json.JSONObject;

import app.api.ApiClient;

/** Reports a user's interaction with a shown flow. */
public class EventTracker {
    public static void trackInteraction(String screen, String flowId, String flowType, String event, String elementName,
                                        Object isPopOver, String rewardId, String campaignRewardId, String action,
                                        String actionData, Object extra) {
        try {
            // extra goes through JSONObject.wrap, so a Map, collection or array becomes nested
            // JSON rather than its text form; an exception while building the body is printed
            // below and nothing is sent.
            JSONObject body = new JSONObject().put("screen", screen).put("flowId", flowId).put("flowType", flowType)
                    .put("event", event).put("elementName", elementName).put("isPopOver", isPopOver)
                    .put("rewardId", rewardId).put("campaignRewardId", campaignRewardId).put("action", action)
                    .put("actionData", actionData).put("extra", JSONObject.wrap(extra));
            ApiClient.send("/interactions", body, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
