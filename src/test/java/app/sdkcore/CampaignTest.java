/*
 * Tests how tracked events reach campaigns defined on the InsightsServer, which CoreHarness starts
 * fresh before each test and stops after it. Setup builds an empty MODAL step and a FLOW campaign
 * flow1 triggered by "purchase". Each test then restarts the SDK, tracks events and uses
 * CoreHarness.await to poll the server's recorded requests or the flow store until they match. The
 * tests cover events tracked before the SDK is ready, priority order, the campaign limit, journeys
 * and event matchers. startOnScreen and showing serve the tests that need a flow actually on
 * screen.
 */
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

import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;

import app.core.InsightsManager;
import app.core.ViewManager;
import story.model.FlowCampaign;

/** Tracked events against the campaigns the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampaignTest {
    /**
     * The step is rebuilt before each test and reused as the only step of flow1 and of the
     * campaigns some tests add.
     */
    JSONObject step;

    @Before
    public void server() throws Exception {
        CoreHarness.startServer();
        step = new JSONObject().put("id", "step1").put("type", "MODAL").put("timeout", 0)
                .put("layout", new JSONObject().put("layoutType", "CONTAINER").put("offsetX", 0).put("offsetY", 0)
                        .put("margin", new JSONArray("[0,0,0,0]")).put("padding", new JSONArray("[0,0,0,0]")).put("width", -1)
                        .put("height", -2).put("alignX", "CENTER").put("alignY", "CENTER").put("layoutDirection", "VERTICAL")
                        .put("value", "").put("layoutWeight", 0).put("layouts", new JSONArray()));
        // flow1 is registered again in each test because the server itself is new for each test.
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
        // The event is tracked before initialisation ends: the SDK is not ready yet and keeps the
        // event in its recent-events list.
        assertFalse(im.isReady());
        assertEquals("purchase", im.getRecentEvents().get(0).first);

        FlowCampaign flow = null;
        // flow1's steps arrive only with the server's reply to the trigger request, so the check
        // waits for a non-empty list and not just for the key.
        assertTrue(CoreHarness.await(() -> im.getFlowStore().byId.containsKey("flow1") && !im.getFlowStore().byId.get("flow1").steps.isEmpty()));
        flow = im.getFlowStore().byId.get("flow1");
        assertEquals("step1", flow.steps.get(0).id);
        assertEquals("MODAL", flow.steps.get(0).type);
        assertEquals("CONTAINER", flow.steps.get(0).root.layoutType);
        JSONObject asked = CoreHarness.server.received("/campaigns/trigger").get(0);
        assertEquals("flow1", asked.getJSONArray("campaigns").getJSONObject(0).getString("id"));
        // Once the queued event has been handled, the recent-events list is empty.
        assertTrue(im.getRecentEvents().isEmpty());

        // "browse" matches no campaign, so it is only tracked and adds no trigger request.
        InsightsManager.trackCampaignEvent("browse");
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/events/track").stream()
                .anyMatch(e -> e.optString("eventName").equals("browse"))));
        assertEquals(1, CoreHarness.server.received("/campaigns/trigger").size());
        // Each name is reported as a first event once.
        InsightsManager.trackCampaignEvent("browse");
        // Three track requests: one for "purchase" and two for "browse".
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/events/track").size() == 3
                && CoreHarness.server.received("/events/first").stream().anyMatch(e -> e.optString("eventName").equals("browse"))));
        // Two "browse" events but exactly one first-event report for that name.
        assertEquals(1, CoreHarness.server.received("/events/first").stream()
                .filter(e -> e.optString("eventName").equals("browse")).count());
    }

    @Test
    public void higherPriorityIsAskedFirstAndAReachedLimitAsksNothing() throws Exception {
        // Two campaigns share the "level_up" trigger with priorities 1 and 5.
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "low").put("type", "FLOW").put("priority", 1)
                .put("triggerEvents", new JSONArray().put("level_up")));
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "high").put("type", "FLOW").put("priority", 5)
                .put("triggerEvents", new JSONArray().put("level_up")));
        CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        assertTrue(CoreHarness.await(im::isReady));
        // 0 because the server, and so its record of requests, is new for this test.
        int before = 0;
        InsightsManager.trackCampaignEvent("level_up");
        // One trigger request per matching campaign: two in all.
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/campaigns/trigger").size() == before + 2));
        java.util.List<JSONObject> asked = CoreHarness.server.received("/campaigns/trigger");
        // Priority 5 ("high") is asked before priority 1 ("low").
        assertEquals("high", asked.get(before).getJSONArray("campaigns").getJSONObject(0).getString("id"));
        assertEquals("low", asked.get(before + 1).getJSONArray("campaigns").getJSONObject(0).getString("id"));

        // With a limit of 0 and a fresh start of the SDK, the next "level_up" must not ask for
        // anything.
        CoreHarness.server.campaignLimit = 0;
        CoreHarness.appStart();
        InsightsManager limited = InsightsManager.getInstance();
        assertTrue(CoreHarness.await(limited::isReady));
        InsightsManager.trackCampaignEvent("level_up");
        // The count is 2: one "level_up" from each start, which shows the event is still tracked
        // under the limit.
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/events/track").stream()
                .filter(e -> e.optString("eventName").equals("level_up")).count() == 2));
        // Still only the two trigger requests from the first start.
        assertEquals(before + 2, CoreHarness.server.received("/campaigns/trigger").size());
    }

    /** The SDK's start with an activity resumed on screen, where flows show. */
    static InsightsManager startOnScreen() throws Exception {
        // The view manager left by an earlier test is dropped, so currentView starts out empty.
        ViewManager.instance = null;
        CoreHarness.appStart();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The window is marked visible, because flows show only on an activity that is on screen.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        assertTrue(CoreHarness.await(InsightsManager.getInstance()::isReady));
        return InsightsManager.getInstance();
    }

    /**
     * True only for a view that is showing and differs from the one passed in. Passing the view
     * that was current before an event means only a newly presented view counts; passing null
     * accepts any showing view.
     */
    static boolean showing(ViewManager.PresentableView other) {
        ViewManager.PresentableView v = ViewManager.getInstance().currentView;
        return v != null && v != other && v.isShowing();
    }

    @Test
    public void withACampaignLimitOfThreeTheFourthEventShowsNothingNotEvenTheStoredFlow() throws Exception {
        CoreHarness.server.campaignLimit = 3;
        InsightsManager im = startOnScreen();
        // Three rounds fill the limit of three.
        for (int i = 0; i < 3; i++) {
            ViewManager.PresentableView before = ViewManager.getInstance().currentView;
            FlowCampaign flow = im.getFlowStore().byId.get("flow1");
            // The first step object is remembered, so the wait can tell when the server's reply
            // has replaced it.
            Object steps = flow.steps.isEmpty() ? null : flow.steps.get(0);
            InsightsManager.trackCampaignEvent("purchase");
            // Shown (the stored flow from the second event on) and the server's reply handled.
            assertTrue(CoreHarness.await(() -> showing(before) && !flow.steps.isEmpty() && flow.steps.get(0) != steps));
            ViewManager.getInstance().currentView.dismiss();
            // Dismissing the view and clearing the showing flag lets the next "purchase" show
            // again.
            im.setFlowShowing(false);
        }
        // This fourth event must show nothing, neither a new reply nor the flow already stored.
        InsightsManager.trackCampaignEvent("purchase");
        assertFalse(im.isFlowShowing());
        // The event is still tracked: four "purchase" tracks in all.
        assertTrue(CoreHarness.await(() -> CoreHarness.server.received("/events/track").stream()
                .filter(e -> e.optString("eventName").equals("purchase")).count() == 4));
        assertFalse(im.isFlowShowing());
        // Trigger requests stop at three, equal to the limit.
        assertEquals(3, CoreHarness.server.received("/campaigns/trigger").size());
    }

    @Test
    public void aJourneyTheServerHoldsBringsItsNextFlowWhichThenShows() throws Exception {
        // A JOURNEY triggered by "signup" whose nextFlow is "tip"; "tip" belongs to that journey
        // and triggers on "home".
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "onboarding").put("type", "JOURNEY")
                .put("triggerEvents", new JSONArray().put("signup")).put("nextFlow", "tip"));
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "tip").put("type", "FLOW").put("journeyId", "onboarding")
                .put("triggerEvents", new JSONArray().put("home")).put("steps", new JSONArray().put(step)));
        InsightsManager im = startOnScreen();
        // "tip" is not known before the journey is entered.
        assertFalse(im.getFlowStore().byId.containsKey("tip"));
        InsightsManager.trackCampaignEvent("signup");
        // The journey is entered only after the server answers "signup"; from then on "tip" is
        // listed under the "home" event.
        assertTrue(CoreHarness.await(() -> im.getStoryStore().enteredJourneys.contains("onboarding")));
        assertTrue(im.getFlowStore().byEvent.get("home").contains("tip"));

        InsightsManager.trackCampaignEvent("home");
        assertTrue(CoreHarness.await(() -> showing(null)));
        // The id returned is that of the step being shown, "step1".
        assertEquals("step1", ViewManager.getCampaignId());
        // The journey's other flows are dropped once its flow came.
        assertFalse(im.getFlowStore().byId.containsKey("onboarding"));
    }

    @Test
    public void anEventMatcherDerivesTheEventThatTriggersItsCampaign() throws Exception {
        // A matcher on "deposit" derives "big_deposit" when the amount property is 500.
        CoreHarness.server.eventMatchers.put("deposit", new JSONArray().put(new JSONObject().put("eventName", "big_deposit")
                .put("properties", new JSONObject().put("amount", 500))));
        CoreHarness.server.defineCampaign(new JSONObject().put("id", "vip").put("type", "FLOW")
                .put("triggerEvents", new JSONArray().put("big_deposit")).put("steps", new JSONArray().put(step)));
        CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        assertTrue(CoreHarness.await(im::isReady));
        // The 20 deposit matches nothing; only the 500 deposit derives the event.
        InsightsManager.trackEventWithData("deposit", new JSONObject().put("amount", 20));
        InsightsManager.trackEventWithData("deposit", new JSONObject().put("amount", 500));
        assertTrue(CoreHarness.await(() -> !im.getFlowStore().byId.get("vip").steps.isEmpty()));
        java.util.List<JSONObject> asked = CoreHarness.server.received("/campaigns/trigger");
        // Exactly one trigger request, for "vip", because only one deposit produced "big_deposit".
        assertEquals(1, asked.size());
        assertEquals("vip", asked.get(0).getJSONArray("campaigns").getJSONObject(0).getString("id"));
    }
}
