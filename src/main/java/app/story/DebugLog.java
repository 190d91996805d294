package app.story;

import android.util.Log;

import app.core.InsightsManager;

/**
 * Log lines written only while the SDK's debug mode is on.
 */
public class DebugLog {
    public static final String TAG = "InsightsSDK-Debug";

    public static void log(String message) {
        if (InsightsManager.getInstance().isDebugMode()) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
