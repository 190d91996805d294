/*
 * init records the base URL and loads or creates this install's id in its own preferences file.
 * getId returns null until init has run with a context.
 */
package story.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The server base URL the SDK was initialised with, and this install's id (kept in prefs).
 */
public class ConfigStore {
    public String baseUrl;
    public String id;

    public void init(Context context, String baseUrl) {
        if (baseUrl != null) this.baseUrl = baseUrl;
        if (context == null) return;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("insights_config", Context.MODE_PRIVATE);
        id = prefs.getString("installId", null);
        // The id is created once and reused on later launches. apply writes it in the background.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installId", id).apply();
        }
    }

    public String getId() {
        return id;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
