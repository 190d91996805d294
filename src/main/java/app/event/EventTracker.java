package app.event;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.InsightsManager;
import app.story.Logger;

/**
 * Survey step answers sent to the server, and the end of the element picker's tag mode.
 */
public class EventTracker {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    /** Leaves tag mode: widgets and screens stop showing the picker. */
    public static void reset() {
        InsightsManager.getInstance().setTrackingEnabled(false);
    }

    /** Sends one answered step of a study; isLast marks the study complete. */
    public static void trackStep(String studyId, String stepKey, JSONArray response, Boolean isLast) {
        try {
            JSONObject body = new JSONObject()
                    .put("studyId", studyId)
                    .put("stepKey", stepKey)
                    .put("response", response)
                    .put("isLast", isLast);
            String url = InsightsManager.getInstance().getBaseUrl() + "/study/step";
            sender.execute(() -> post(url, body));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void post(String url, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            Logger.log("Step tracked: " + c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            Logger.log("Step tracking failed: " + e);
        }
    }
}
