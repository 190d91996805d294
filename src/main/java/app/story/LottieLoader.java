package app.story;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import app.player.VoidCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches Lottie animations by URL and keeps the parsed compositions, so a preloaded animation is
 * applied at once when its view is built.
 */
public class LottieLoader {
    public static LottieLoader instance;
    public final Map<String, LottieComposition> compositions = new HashMap<>();

    public static LottieLoader getInstance() {
        if (instance == null) {
            instance = new LottieLoader();
        }
        return instance;
    }

    public LottieComposition getCached(String url) {
        if (url == null) return null;
        synchronized (compositions) {
            return compositions.get(url);
        }
    }

    /**
     * Preloads the animation at url; the callback runs once it is cached or has failed.
     */
    public void load(Context context, String url, VoidCallback callback) {
        if (url == null || url.isEmpty() || getCached(url) != null) {
            if (callback != null) callback.run();
            return;
        }
        LottieCompositionFactory.fromUrl(context, url)
                .addListener(composition -> {
                    synchronized (compositions) {
                        compositions.put(url, composition);
                    }
                    if (callback != null) callback.run();
                })
                .addFailureListener(error -> {
                    Logger.log("Lottie load failed for " + url + ": " + error);
                    if (callback != null) callback.run();
                });
    }

    /**
     * Sets the animation at url on the view, from the cache or once it has been fetched.
     */
    public static void load(Context context, LottieAnimationView view, String url) {
        LottieComposition cached = getInstance().getCached(url);
        if (cached != null) {
            view.setComposition(cached);
            return;
        }
        getInstance().load(context, url, new VoidCallback() {
            @Override
            public void run() {
                LottieComposition composition = getInstance().getCached(url);
                if (composition != null) {
                    view.setComposition(composition);
                }
            }
        });
    }
}
