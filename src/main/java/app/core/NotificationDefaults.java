package app.core;

/**
 * The small icon a push uses when the app set none.
 */
public class NotificationDefaults {
    public static int defaultIcon = R.drawable.notification_icon;
}
