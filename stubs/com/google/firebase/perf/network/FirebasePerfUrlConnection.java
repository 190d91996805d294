// Stand-in for the performance-trace SDK's URL connection wrapper (performance traces are plain
// stand-ins here): hands the connection back as it is, so requests run untraced.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
