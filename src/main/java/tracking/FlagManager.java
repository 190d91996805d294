/*
 * Refreshes feature controls from the server in two steps: the request runs on the thread pool,
 * and the reply, back on the main thread, is handed to a ControlsSyncTask. The last constructed
 * instance is kept statically so clear can reach a context.
 */
package tracking;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.api.ApiClient;
import app.store.ControlsSyncTask;
import app.store.PrefsHelper;

/**
 * The feature flags: refresh asks the server for the current controls and syncs them
 * (ControlsSyncTask); clear empties the stored flags.
 */
public class FlagManager {
    static FlagManager instance;
    public final Context context;

    public FlagManager(Context context) {
        // The application context is kept rather than the passed one, so no Activity is held.
        this.context = context.getApplicationContext();
        instance = this;
    }

    public void refresh() {
        EventBus.post(new android.os.AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    return ApiClient.post("/controls/fetch", new JSONObject());
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject reply) {
                if (reply != null && reply.optJSONArray("controls") != null)
                    EventBus.post(new ControlsSyncTask(context, reply.optJSONArray("controls")));
            }
        });
    }

    public static void clear() {
        // Before any FlagManager exists this does nothing.
        if (instance != null) PrefsHelper.putAll(instance.context, new HashMap<>());
    }
}
