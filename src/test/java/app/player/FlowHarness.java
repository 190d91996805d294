package app.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.InsightsManager;
import app.core.ViewManager;
import insightsserver.InsightsServer;
import sdkinit.SdkInitializer;

/** The server stand-in holding the test's flows, the app's SDK start, and an activity on screen. */
public final class FlowHarness {
    public static InsightsServer server;
    public static ActivityController<FragmentActivity> host;

    /** A FLOW campaign that the event triggers, with one step. */
    public static JSONObject flow(String event, JSONObject step) throws Exception {
        return new JSONObject().put("id", step.getString("id")).put("type", "FLOW")
                .put("triggerEvents", new JSONArray().put(event)).put("steps", new JSONArray().put(step));
    }

    public static FragmentActivity start(JSONObject... campaigns) throws Exception {
        server = InsightsServer.start(18431);
        for (JSONObject c : campaigns) server.defineCampaign(c);
        InsightsManager.instance = null;
        ViewManager.instance = null;
        SdkInitializer.getInstance().initialize(RuntimeEnvironment.getApplication(), false);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        // Robolectric leaves the window's app visibility off; on a device a shown activity has it on.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        waitFor(() -> InsightsManager.getInstance().isReady());
        InsightsManager.startSession("Home");
        return activity;
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper (its clock moving on) until done holds, for up to 15 s. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
