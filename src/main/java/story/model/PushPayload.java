/*
 * Copies a push message's fields out of a JSON object into public fields, one key per field. Text
 * fields use optString, so a missing key reads as an empty string and never null. isPlotline falls
 * back to false. customData arrives as JSON text and is parsed into an object.
 */
package story.model;

import org.json.JSONObject;

/**
 * A push message's data, read from the message map turned into JSON (every value a string).
 * Absent texts and image URLs are empty; customData is the JSON object sent as a string.
 */
public class PushPayload {
    public boolean isPlotline;
    public String notificationId;
    public String campaignId;
    public String title;
    public String message;
    public String subtitle;
    public String summary;
    public String channelId;
    public String channelName;
    public String channelDescription;
    public String image;
    public String iconImage;
    public String smallIconBackgroundColour;
    public String deepLink;
    public String androidNotificationPriority;
    public JSONObject customData;

    public PushPayload(JSONObject json) {
        // optBoolean also accepts the strings "true" and "false", which is how the flag arrives
        // when every map value is a string.
        isPlotline = json.optBoolean("isPlotline", false);
        notificationId = json.optString("notificationId");
        campaignId = json.optString("campaignId");
        title = json.optString("title");
        message = json.optString("message");
        subtitle = json.optString("subtitle");
        summary = json.optString("summary");
        channelId = json.optString("channelId");
        channelName = json.optString("channelName");
        channelDescription = json.optString("channelDescription");
        image = json.optString("image");
        iconImage = json.optString("iconImage");
        smallIconBackgroundColour = json.optString("smallIconBackgroundColour");
        deepLink = json.optString("deepLink");
        androidNotificationPriority = json.optString("androidNotificationPriority");
        try {
            customData = new JSONObject(json.optString("customData", "{}"));
        } catch (Exception e) {
            // Text that does not parse, such as "lobby", lands here. An absent key parses "{}".
            // Either way customData is an empty object, never null.
            customData = new JSONObject();
        }
    }
}
