package app.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.core.InsightsManager;
import app.story.Logger;

/**
 * Sends JSON to the SDK's server at the base URL the SDK was initialised with, with the app key
 * as "authKey" and this install's id as "userId" in each body.
 */
public class ApiClient {
    static final ExecutorService sender = Executors.newSingleThreadExecutor();

    /** POSTs body to path and returns the parsed reply; throws on a failed request. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        InsightsManager im = InsightsManager.getInstance();
        if (!body.has("authKey")) body.put("authKey", im.getAppKey());
        if (!body.has("userId")) body.put("userId", im.getUserId().isEmpty() ? im.getConfigStore().getId() : im.getUserId());
        HttpURLConnection c = (HttpURLConnection) new URL(im.getBaseUrl() + path).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() / 100 != 2) throw new IllegalStateException("HTTP " + c.getResponseCode() + " for " + path);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
            }
            String text = reply.toString("UTF-8");
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } finally {
            c.disconnect();
        }
    }

    /** Sends off the main thread; the callback, if any, runs on the main thread. */
    public static void send(String path, JSONObject body, ApiCallback callback) {
        sender.execute(() -> {
            try {
                JSONObject reply = post(path, body);
                if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(reply));
            } catch (Exception e) {
                Logger.log("Request to " + path + " failed: " + e);
                if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onFailure);
            }
        });
    }
}
