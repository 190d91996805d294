package app.util;

import android.app.NotificationChannel;


/**
 * Makes the notification channel a push is posted on (Android O and up).
 */
public class ChannelFactory {
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
