package app.event;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
            sender.execute(() -> {
                try {
                    post("/study/step", body);
                } catch (Exception e) {
                    Logger.log("Step tracking failed: " + e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** POSTs JSON to a path of the SDK's server and returns the parsed reply. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(InsightsManager.getInstance().getConfigStore().getBaseUrl() + path).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            }
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
