package app.config;

/**
 * The push settings PushNotificationHelper.getNotificationConfig hands out.
 */
public class NotificationConfig {
}
