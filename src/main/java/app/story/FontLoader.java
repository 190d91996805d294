/*
 * Resolves a FontSpec's name to a Typeface and hands it to a callback on the main thread. The
 * shared typefaces map is checked first. A name that is not an http or https URL goes straight to
 * Typeface.create. A URL font is downloaded on the single-thread executor into a file named by the
 * SHA-256 hex of the URL, then loaded from that file and stored in the map.
 */
package app.story;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import app.player.StoryUtils;
import story.model.FontSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gives the typeface a text style names. A name that is a URL is fetched once into
 * filesDir/fonts and kept; any other name is looked up among the fonts the system has. The
 * callback runs on the main thread, with null when the font could not be had.
 */
public class FontLoader {
    public interface FontCallback {
        void onFont(Typeface typeface);
    }

    /**
     * Only URL fonts that loaded are stored here; the caller's thread and the executor thread both
     * use it, so every access is synchronized on the map itself.
     */
    public static final Map<String, Typeface> typefaces = new HashMap<>();
    /**
     * One worker thread, so font downloads and file writes run one after another and never
     * overlap.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void loadFont(Context context, FontSpec fontSpec, FontCallback callback) {
        String name = fontSpec.fontName;
        Handler main = new Handler(Looper.getMainLooper());
        synchronized (typefaces) {
            if (typefaces.containsKey(name)) {
                Typeface cached = typefaces.get(name);
                // Even a cache hit is posted, so the callback never runs inside loadFont itself.
                main.post(() -> callback.onFont(cached));
                return;
            }
        }
        if (name == null || !(name.startsWith("http://") || name.startsWith("https://"))) {
            // A null or empty name gives null; any other is handed to Typeface.create, so "serif"
            // gives the system serif in NORMAL style.
            Typeface typeface = name == null || name.isEmpty() ? null : Typeface.create(name, Typeface.NORMAL);
            main.post(() -> callback.onFont(typeface));
            return;
        }
        // The application context is what the background task captures, so it holds no reference
        // to the caller's activity.
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            Typeface typeface = null;
            try {
                File dir = new File(app.getFilesDir(), "fonts");
                dir.mkdirs();
                // Hashing the URL gives a fixed file name per URL, so a later call finds the
                // download with exists() and skips the network.
                File file = new File(dir, StoryUtils.sha256Hex(name));
                if (!file.exists()) {
                    HttpURLConnection c = (HttpURLConnection) new URL(name).openConnection();
                    try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                    } finally {
                        c.disconnect();
                    }
                }
                typeface = Typeface.createFromFile(file);
                synchronized (typefaces) {
                    typefaces.put(name, typeface);
                }
            } catch (Exception e) {
                // Any failure, from the connection, the copy or createFromFile, leaves typeface
                // null, so the callback gets null and nothing is cached.
                Logger.log("Font load failed for " + name + ": " + e);
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            Typeface result = typeface;
            main.post(() -> callback.onFont(result));
        });
    }
}
