/*
 * Builds the init data off the main thread from a server payload. It either applies a patch string
 * to the init JSON it was given or takes the payload data as is. The result replaces whatever is
 * in the cache table, and onPostExecute hands it to the callback on the main thread.
 */
package app.store;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import app.core.InsightsManager;
import app.patch.JsonPatcher;
import app.story.Logger;
import app.tracking.InitCallback;

public class InitDataTask extends AsyncTask<Void, Void, Void> {

    public final String initJson;
    /**
     * Starts empty, so the callback gets an empty object if building the data fails before it is
     * assigned.
     */
    public JSONObject initData = new JSONObject();
    public final JSONObject payload;
    public final InitCallback callback;

    public InitDataTask(String initJson, JSONObject payload, InitCallback callback) {
        this.initJson = initJson;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * Returns the most recent cache record, or null when there is none or the database lookup
     * throws.
     */
    public static CacheRecord getInitCache() {
        try {
            InsightsManager mInsightsObj = InsightsManager.getInstance();
            return mInsightsObj.getUserDatabase().cacheDao().getLatest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            JSONObject initData = payload.getJSONObject("data");
            // When patchString is present, initJson is the base document: it is parsed with Gson,
            // patched, and turned back into a JSONObject.
            if (initData.has("patchString")) {
                JsonParser parser = new JsonParser();
                JsonElement initElement = parser.parse(this.initJson);
                JsonElement patchedInitElement = JsonPatcher.fromPatchString(initData.getString("patchString")).apply(initElement);
                this.initData = new JSONObject(patchedInitElement.toString());
                Logger.log("Patching Init Data with Patch String");
            } else {
                this.initData = initData;
                Logger.log("Using Init Data Completely");
            }

            CacheDao cacheObj = InsightsManager.getInstance().getUserDatabase().cacheDao();
            // Existing records are deleted first, so the cache holds only this one record.
            cacheObj.deleteAll();
            CacheRecord cacheRecord = new CacheRecord();
            cacheRecord.data = this.initData.toString();
            // A missing initCacheTTL is stored as 0.
            cacheRecord.ttl = this.initData.optLong("initCacheTTL", 0);
            cacheRecord.createdAt = System.currentTimeMillis();

            cacheObj.insert(cacheRecord);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        // Called even after a failure; if the cache write failed after the data was built, the
        // callback still receives the data.
        callback.onInitData(this.initData);
        super.onPostExecute(unused);
    }
}
