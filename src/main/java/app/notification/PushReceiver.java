package app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import app.core.PushNotificationHelper;

/**
 * The app's push entry: a delivered message's data goes to PushNotificationHelper when it is the
 * SDK's own, and a new registration token is saved and registered.
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String token = extras.getString("registration_id");
            if (token != null) PushNotificationHelper.onFcmTokenRefresh(context, token);
            return;
        }
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) data.put(key, String.valueOf(value));
        }
        if (PushNotificationHelper.isPlotlinePush(data)) {
            PushNotificationHelper.handleMessage(context, data);
        }
    }
}
