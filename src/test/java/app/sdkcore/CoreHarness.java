package app.sdkcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.core.InsightsManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import insightsserver.InsightsServer;
import sdkinit.SdkInitializer;

/**
 * The server stand-in on the loopback port the manifest names, and the app's SDK set-up point
 * (SdkInitializer, as MainApplication calls it) run afresh for each test.
 */
public class CoreHarness {
    static InsightsServer server;

    /** Waits (up to 60 s) for the port while another run holds it. */
    static void startServer() throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                server = InsightsServer.start(18431);
                return;
            } catch (java.net.BindException e) {
                if (tries > 300) throw e;
                Thread.sleep(200);
            }
        }
    }

    static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** The SDK state of an earlier test is dropped and the app's start runs again. */
    static Application appStart() {
        InsightsManager.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        SdkInitializer.getInstance().initialize(app, false);
        return app;
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for up to 10 s. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Room refuses the main thread, so database reads in tests run on another one. */
    static <T> T offMain(Callable<T> read) throws Exception {
        return Executors.newSingleThreadExecutor().submit(read).get();
    }
}
