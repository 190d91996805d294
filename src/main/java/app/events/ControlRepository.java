package app.events;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import app.api.ApiClient;
import app.core.InsightsManager;
import app.store.CacheRecord;
import app.store.InitDataTask;
import app.story.Logger;

/**
 * The SDK's init request: sends the app key and install id to the server (saying whether init
 * data is cached), then hands the reply to InitDataTask, which patches or replaces the cache and
 * passes the init data to InsightsManager.
 */
public class ControlRepository extends AsyncTask<Void, Void, JSONObject> {
    public final Context context;
    public final String authKey;
    public final String configId;
    String cachedJson = "{}";

    public ControlRepository(Context context, String authKey, String configId) {
        this.context = context.getApplicationContext();
        this.authKey = authKey;
        this.configId = configId;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            InsightsManager im = InsightsManager.getInstance();
            im.setAppKey(authKey);
            CacheRecord cache = InitDataTask.getInitCache();
            if (cache != null && cache.data != null) cachedJson = cache.data;
            JSONObject body = new JSONObject().put("authKey", authKey).put("configId", configId)
                    .put("hasCache", cache != null).put("locale", im.getLocale());
            return ApiClient.post("/init", body);
        } catch (Exception e) {
            Logger.log("Init request failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject reply) {
        if (reply == null) return;
        tracking.EventBus.post(new InitDataTask(cachedJson, reply, initData -> InsightsManager.getInstance().onInitData(context, initData)));
    }
}
