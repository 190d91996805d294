package app.sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.InsightsManager;
import story.model.FlowCampaign;

/** P2: tracked events against the campaigns the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampaignTest {
    @Before
    public void server() throws Exception {
        CoreHarness.startServer();
        JSONObject step = new JSONObject().put("id", "step1").put("type", "MODAL").put("timeout", 0)
                .put("layout", new JSONObject().put("layoutType", "CONTAINER").put("offsetX", 0).put("offsetY", 0)
                        .put("margin", new JSONArray("[0,0,0,0]")).put("padding", new JSONArray("[0,0,0,0]")).put("width", -1)
                        .put("height", -2).put("alignX", "CENTER").put("alignY", "CENTER").put("layoutDirection", "VERTICAL")
                        .put("value", "").put("layoutWeight", 0).put("layouts", new JSONArray()));
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "flow1").put("type", "FLOW")
                .put("triggerEvents", new JSONArray().put("purchase")).put("steps", new JSONArray().put(step)));
    }

    @After
    public void stop() {
        CoreHarness.stopServer();
    }

    @Test
    public void matchingEventBringsTheCampaignOthersNoneAndEarlyEventsWait() throws Exception {
        CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        InsightsManager.trackCampaignEvent("purchase");
        assertFalse(im.isReady());
        assertEquals("purchase", im.getRecentEvents().get(0).first);

        FlowCampaign flow = null;
        assertTrue(CoreHarness.await(() -> im.getFlowStore().byId.containsKey("flow1") && !im.getFlowStore().byId.get("flow1").steps.isEmpty()));
        flow = im.getFlowStore().byId.get("flow1");
        assertEquals("step1", flow.steps.get(0).id);
        assertEquals("MODAL", flow.steps.get(0).type);
        assertEquals("CONTAINER", flow.steps.get(0).root.layoutType);
        JSONObject asked = CoreHarness.server.received("/campaigns/trigger").get(0);
        assertEquals("flow1", asked.getJSONArray("campaigns").getJSONObject(0).getString("id"));
        assertTrue(im.getRecentEvents().isEmpty());

        InsightsManager.trackCampaignEvent("browse");
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/events/track").stream()
                .anyMatch(e -> e.optString("eventName").equals("browse"))));
        assertEquals(1, CoreHarness.server.received("/campaigns/trigger").size());
        // Each name is reported as a first event once.
        InsightsManager.trackCampaignEvent("browse");
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/events/track").size() == 3));
        assertEquals(1, CoreHarness.server.received("/events/first").stream()
                .filter(e -> e.optString("eventName").equals("browse")).count());
    }

    @Test
    public void higherPriorityIsAskedFirstAndAReachedLimitAsksNothing() throws Exception {
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "low").put("type", "FLOW").put("priority", 1)
                .put("triggerEvents", new JSONArray().put("level_up")));
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "high").put("type", "FLOW").put("priority", 5)
                .put("triggerEvents", new JSONArray().put("level_up")));
        CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        assertTrue(CoreHarness.await(im::isReady));
        int before = 0;
        InsightsManager.trackCampaignEvent("level_up");
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/campaigns/trigger").size() == before + 2));
        java.util.List<JSONObject> asked = CoreHarness.server.received("/campaigns/trigger");
        assertEquals("high", asked.get(before).getJSONArray("campaigns").getJSONObject(0).getString("id"));
        assertEquals("low", asked.get(before + 1).getJSONArray("campaigns").getJSONObject(0).getString("id"));

        CoreHarness.server.campaignLimit = 0;
        CoreHarness.appStart();
        InsightsManager limited = InsightsManager.getInstance();
        assertTrue(CoreHarness.await(limited::isReady));
        InsightsManager.trackCampaignEvent("level_up");
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/events/track").stream()
                .filter(e -> e.optString("eventName").equals("level_up")).count() == 2));
        assertEquals(before + 2, CoreHarness.server.received("/campaigns/trigger").size());
    }
}
