// Stand-in for androidx.ads:ads-identifier (AdvertisingIdClient), which the registry does not serve.
// No advertising-id provider app is installed here, so none is available and a fetch fails.
package androidx.ads.identifier;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class AdvertisingIdClient {
    public static final class Info {
        private final String id;

        Info(String id) { this.id = id; }

        public String getId() { return id; }
    }

    public static boolean isAdvertisingIdProviderAvailable(Context context) {
        return false;
    }

    public static Future<Info> getAdvertisingIdInfo(Context context) {
        CompletableFuture<Info> future = new CompletableFuture<>();
        future.completeExceptionally(new IllegalStateException("No advertising-id provider is installed"));
        return future;
    }
}
