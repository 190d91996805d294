package app.notification;

import org.json.JSONObject;

/**
 * Set by the host app through PushNotificationHelper.setListener; told the custom data of a
 * notification the user opened.
 */
public interface NotificationListener {
    void onOpened(JSONObject customData);
}
