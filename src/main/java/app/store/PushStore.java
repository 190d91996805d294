/*
 * Holds the latest push token in memory and writes it to preferences under fcmToken only when the
 * context is non-null.
 */
package app.store;

import android.content.Context;

import so.plotline.insights.Database.PreferenceStore;

/** The push token, kept in the SDK's preferences. */
public class PushStore {
    public final Context context;
    public String token;

    public PushStore(Context context) {
        this.context = context;
    }

    public void saveToken(String token) {
        this.token = token;
        if (context != null) PreferenceStore.putString(context, "fcmToken", token);
    }
}
