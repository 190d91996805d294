package app.story;

import android.util.Log;

/**
 * The SDK's log line: every message goes to android.util.Log under one tag.
 */
public class Logger {
    public static final String TAG = "InsightsSDK";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
