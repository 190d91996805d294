package app.sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import app.core.InsightsManager;
import app.store.CacheRecord;
import app.store.ControlState;
import app.store.InitDataTask;
import app.store.PrefsHelper;

/** P1: the app's start initialises the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitTest {
    @BeforeClass
    public static void server() throws Exception {
        CoreHarness.startServer();
        CoreHarness.server.controls = new JSONArray()
                .put(new JSONObject().put("name", "homeV2").put("condition", "{}").put("isFlag", true)
                        .put("flagKey", "home_v2").put("flagValue", "on").put("flagVariant", "B").put("flagPayload", "{}"))
                .put(new JSONObject().put("name", "broken").put("condition", "not json"));
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "flow1").put("type", "FLOW")
                .put("triggerEvents", new JSONArray().put("purchase")));
    }

    @AfterClass
    public static void stop() {
        CoreHarness.stopServer();
    }

    @Test
    public void initFetchesCachesSyncsControlsAndFiresQueuedListeners() throws Exception {
        Application app = CoreHarness.appStart();
        AtomicInteger ready = new AtomicInteger();
        InsightsManager.queueForActivity(ready::incrementAndGet);
        InsightsManager im = InsightsManager.getInstance();

        assertTrue(CoreHarness.await(() -> im.isOptedIn() && ready.get() == 1));
        assertEquals("local-app-key", CoreHarness.server.received("/init").get(0).getString("authKey"));
        assertTrue(im.isReady());
        assertTrue(im.getFlowStore().byEvent.get("purchase").contains("flow1"));

        CacheRecord cache = CoreHarness.offMain(InitDataTask::getInitCache);
        assertEquals("flow1", new JSONObject(cache.data).getJSONArray("flows").getJSONObject(0).getString("flowId"));
        ControlState state = CoreHarness.offMain(() -> im.getUserDatabase().controlRepository().findByName("homeV2"));
        assertEquals("on", state.flagValue);
        assertTrue(CoreHarness.offMain(() -> im.getUserDatabase().controlRepository().findByName("broken")) == null);
        assertTrue(PrefsHelper.getString2(app, "home_v2", "").contains("\"variant\":\"B\""));
        JSONObject reported = CoreHarness.server.received("/controls").get(0);
        assertEquals("homeV2", reported.getJSONArray("controls").getJSONObject(0).getString("name"));

        // Once ready, a listener runs at once instead of waiting in the queue.
        InsightsManager.queueForActivity(ready::incrementAndGet);
        assertTrue(CoreHarness.await(() -> ready.get() == 2));
        assertFalse(im.getActivityQueue().size() > 0);
    }
}
