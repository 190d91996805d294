package app.store;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.core.InsightsManager;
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
            HttpURLConnection c = (HttpURLConnection) new URL(InsightsManager.getInstance().getBaseUrl() + "/widget").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new JSONObject().put("elementId", elementId).toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            JSONObject widget = new JSONObject(body.toString("UTF-8")).optJSONObject("data");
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
