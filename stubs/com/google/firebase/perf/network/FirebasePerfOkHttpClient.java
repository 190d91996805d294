// Stand-in for Firebase Performance's OkHttp wrapper (the performance service is not rebuilt):
// runs the call as it is, inside a Trace named after the request's URL.
package com.google.firebase.perf.network;

import com.google.firebase.perf.metrics.Trace;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {}

    public static Response execute(Call call) throws IOException {
        Trace trace = new Trace(call.request().url().toString());
        trace.start();
        try {
            return call.execute();
        } finally {
            trace.stop();
        }
    }
}
