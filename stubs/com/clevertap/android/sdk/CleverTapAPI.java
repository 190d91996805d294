// Stand-in for CleverTap's CleverTapAPI (the engagement service is not rebuilt). It keeps the
// names the app calls (u0 = the default instance, K2, m0 = the attribution id) and records what
// it is given. Like the service, it has an instance only when the manifest names an account.
package com.clevertap.android.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import com.clevertap.android.sdk.pushnotification.CTPushNotificationListener;
import java.util.UUID;

/**
 * Each call only stores its value in this object or in a static field and logs it under the tag
 * CleverTap. Nothing reaches a server, unlike CleverTap's SDK, which sends profile and event data
 * over the network.
 */
public class CleverTapAPI {
    public enum LogLevel { OFF, INFO, DEBUG, VERBOSE }

    public interface NotificationHandler {}

    private static CleverTapAPI defaultInstance;
    private static NotificationHandler notificationHandler;
    private static LogLevel debugLevel = LogLevel.INFO;

    private final String attributionId = "__" + UUID.randomUUID().toString().replace("-", "");
    private CTPushNotificationListener pushListener;
    private boolean personalization;

    public static synchronized CleverTapAPI u0(Context context) {
        if (defaultInstance == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData == null || info.metaData.getString("CLEVERTAP_ACCOUNT_ID") == null) {
                    Log.i("CleverTap", "no account id: no instance");
                    return null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
            defaultInstance = new CleverTapAPI();
        }
        Log.i("CleverTap", "default instance");
        return defaultInstance;
    }

    public void K2() {
        personalization = true;
        Log.i("CleverTap", "K2 (personalization on)");
    }

    public boolean isPersonalizationEnabled() {
        return personalization;
    }

    public void setCTPushNotificationListener(CTPushNotificationListener listener) {
        pushListener = listener;
        Log.i("CleverTap", "push listener set");
    }

    public CTPushNotificationListener getCTPushNotificationListener() {
        return pushListener;
    }

    public String m0() {
        return attributionId;
    }

    public static void setNotificationHandler(NotificationHandler handler) {
        notificationHandler = handler;
        Log.i("CleverTap", "notification handler " + handler.getClass().getSimpleName());
    }

    public static NotificationHandler getNotificationHandler() {
        return notificationHandler;
    }

    public static void setDebugLevel(LogLevel level) {
        debugLevel = level;
        Log.i("CleverTap", "debug level " + level);
    }

    public static LogLevel getDebugLevel() {
        return debugLevel;
    }
}
