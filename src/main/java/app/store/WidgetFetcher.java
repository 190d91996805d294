package app.store;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;


import app.api.ApiClient;
import app.story.Logger;
import story.model.WidgetConfig;

/**
 * Fetches the widget configured for one element from the server and hands it to the callback on
 * the main thread; null when none is configured or the call fails.
 */
public class WidgetFetcher extends AsyncTask<Void, Void, WidgetConfig> {

    public interface Callback {
        void onWidget(WidgetConfig widgetConfig);
    }

    public final Context context;
    public final String elementId;
    public final Callback callback;

    public WidgetFetcher(Context context, String elementId, Callback callback) {
        this.context = context;
        this.elementId = elementId;
        this.callback = callback;
    }

    @Override
    protected WidgetConfig doInBackground(Void... voids) {
        try {
            JSONObject widget = ApiClient.post("/widget", new JSONObject().put("elementId", elementId)).optJSONObject("data");
            return widget == null ? null : new WidgetConfig(widget);
        } catch (Exception e) {
            Logger.log("Widget fetch failed for " + elementId + ": " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(WidgetConfig widgetConfig) {
        callback.onWidget(widgetConfig);
    }
}
