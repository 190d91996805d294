/*
 * Checks that tracking an event fetches its flow from the server and shows it with the display
 * type's own view. `setUp` builds one single-step flow for each entry of `TYPES`, plus two flows
 * that show nothing. It starts the harness, then adds a 300 by 100 `TextView` tagged "promo" as
 * the anchor for anchored types. `show()` triggers a type's event, waits, and returns the view
 * where that type is drawn: a dialog's decor view, a direct child of the activity's decor, or a
 * separate `FlowActivity`. The tests inspect that view's class, texts and position, and some edit
 * the server's stored layout before triggering.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.badge.BadgeView;
import app.coachmark.CoachMark;
import app.core.InsightsManager;
import app.core.ViewManager;
import app.dialog.InterstitialDialog;
import app.modal.ModalDialog;
import app.sheet.SheetDialog;
import app.spotlight.SpotlightView;
import app.survey.TimedImagePopup;
import so.plotline.insights.FlowViews.FullPageDialog.FlowActivity;
import story.model.AdResponse;

/** A tracked event fetches its flow from the server and each display type shows its view with the campaign layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowDisplayTest {
    FragmentActivity activity;
    TestMedia media;
    /**
     * The anchor view that anchored steps name through `elementId` "promo".
     */
    TextView host;
    /**
     * Set by `show("ACTIVITY")` so the test can finish the flow activity and drive its lifecycle.
     */
    ActivityController<FlowActivity> flowActivity;

    /**
     * MODAL must stay at index 0, because `setUp` puts the loader settings on `flows[0]`.
     */
    static final String[] TYPES = {"MODAL", "BOTTOMSHEET", "FULLPAGEMODAL", "FULLPAGECONTENT", "PIPVIDEO", "FLOATER",
            "ACTIVITY", "SPOTLIGHT", "TOOLTIP", "BANNER", "COACHMARK", "BADGE"};

    @Before
    public void setUp() throws Exception {
        media = new TestMedia();
        // Two slots beyond the display types hold the flows that show nothing.
        JSONObject[] flows = new JSONObject[TYPES.length + 2];
        for (int i = 0; i < TYPES.length; i++) flows[i] = FlowHarness.flow("show_" + TYPES[i], step(TYPES[i]));
        // Flows that show nothing: a type no branch knows, and a MODAL whose only element gives no view.
        flows[TYPES.length] = FlowHarness.flow("show_POPUP", step("POPUP"));
        // Replaces the whole container with a lone SLIDER node, leaving the MODAL with no element
        // that gives a view.
        JSONObject slider = step("MODAL").put("id", "f-SLIDER").put("layout", TestMedia.node("SLIDER", ""));
        flows[TYPES.length + 1] = FlowHarness.flow("show_SLIDER", slider);
        // The MODAL campaign has a loader; the others have none.
        flows[0].put("loaderSettings", new JSONObject().put("imageUrl", media.url("/img.png")));
        activity = FlowHarness.start(flows);
        host = new TextView(activity);
        // The tag matches the `elementId` that `step()` gives to anchored types.
        host.setTag("promo");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(host, new FrameLayout.LayoutParams(300, 100));
        // Idling lets the host be laid out before any flow measures its position.
        idle();
    }

    @After
    public void tearDown() {
        FlowHarness.stop();
        media.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Looks only at direct children of the decor view, where the overlay types attach their views;
     * it returns null when there is none.
     */
    static <T> T decorChild(FragmentActivity a, Class<T> type) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) if (type.isInstance(decor.getChildAt(i))) return type.cast(decor.getChildAt(i));
        return null;
    }

    JSONObject step(String type) throws Exception {
        // A margin of more than four numbers is read as its first four.
        JSONArray items = new JSONArray().put(TestMedia.node("TEXT", "Hello " + type).put("margin", new JSONArray("[0,0,0,0,8]")));
        // The FLOATER holds two images (80 by 80 and 20 by 80) and no text, so its text check is
        // skipped later.
        if (type.equals("FLOATER")) {
            items = new JSONArray().put(TestMedia.node("IMAGE", media.url("/img.png")).put("width", 80).put("height", 80))
                    .put(TestMedia.node("IMAGE", media.url("/img.png")).put("width", 20).put("height", 80));
        } else if (type.equals("PIPVIDEO")) {
            // The PIP step adds an autoplaying, muted video that streams the HLS media playlist
            // from the media server.
            items.put(TestMedia.node("VIDEO", media.url("/hls/media.m3u8")).put("videoSettings", new JSONObject()
                    .put("autoplay", true).put("repeat", false).put("playButtonUrl", "").put("pauseButtonUrl", "").put("defaultMute", true)));
        }
        JSONObject step = new JSONObject().put("id", "f-" + type).put("type", type)
                .put("layout", TestMedia.node("CONTAINER", "").put("layouts", items)).put("screens", new JSONArray().put("a:Home"));
        // Only anchored types get the anchor, so the other types are laid out without a target
        // view.
        if (AdResponse.ANCHORED_TYPES.contains(type)) step.put("elementId", "promo");
        return step;
    }

    View show(String type) throws Exception {
        ViewManager.PresentableView before = ViewManager.getInstance().currentView;
        InsightsManager.trackCampaignEvent("show_" + type);
        // Done when a different view becomes current and shows, or when an activity has been
        // started, which is the ACTIVITY type's path. The wait's result is not asserted here.
        FlowHarness.waitFor(() -> ViewManager.getInstance().currentView != before && ViewManager.getInstance().currentView.isShowing()
                || shadowOf(activity).peekNextStartedActivity() != null);
        switch (type) {
            case "SPOTLIGHT": case "TOOLTIP": case "BANNER": return decorChild(activity, SpotlightView.class);
            case "COACHMARK": return decorChild(activity, CoachMark.class);
            case "BADGE": return decorChild(activity, BadgeView.class);
            case "ACTIVITY": {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(FlowActivity.class.getName(), intent.getComponent().getClassName());
                // The host is paused before the flow activity is set up, as when a new activity
                // covers it.
                FlowHarness.host.pause();
                flowActivity = Robolectric.buildActivity(FlowActivity.class, intent).setup();
                return flowActivity.get().getWindow().getDecorView();
            }
            default: {
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(type, dialog.isShowing());
                return dialog.getWindow().getDecorView();
            }
        }
    }

    @Test
    public void everyDisplayTypeShowsItsView() throws Exception {
        // Each dialog type is paired with the dialog class expected to show it; both full-page
        // types use `InterstitialDialog`.
        String[][] dialogs = {{"MODAL", ModalDialog.class.getName()}, {"BOTTOMSHEET", SheetDialog.class.getName()},
                {"FULLPAGEMODAL", InterstitialDialog.class.getName()}, {"FULLPAGECONTENT", InterstitialDialog.class.getName()},
                {"PIPVIDEO", ExpandableDialog.class.getName()}, {"FLOATER", PeekDialog.class.getName()}};
        for (String[] d : dialogs) {
            View shown = show(d[0]);
            assertEquals(d[1], ShadowDialog.getLatestDialog().getClass().getName());
            if (!d[0].equals("FLOATER")) assertTrue(d[0], hasText(shown, "Hello " + d[0]));
            // Both the view and the showing flag are reset before the next type is triggered.
            ViewManager.getInstance().currentView.dismiss();
            InsightsManager.getInstance().setFlowShowing(false);
        }
        assertTrue(hasText(show("ACTIVITY"), "Hello ACTIVITY"));
        // `dismiss` is called on the `FlowActivity` class and finishes the shown flow activity.
        FlowActivity.dismiss();
        assertTrue(flowActivity.get().isFinishing());
        // Back on the host screen.
        flowActivity.pause().stop().destroy();
        FlowHarness.host.resume();
        // The session is started again on Home once the host is back in front.
        InsightsManager.startSession("Home");

        RectF hostRect = StoryUtils.getRectInWindow(host);
        for (String type : new String[]{"SPOTLIGHT", "TOOLTIP", "BANNER", "COACHMARK", "BADGE"}) {
            View shown = show(type);
            assertNotNull(type, shown);
            assertTrue(type, hasText(shown, "Hello " + type));
            // The badge is centred on the host's right edge. For example, a 40 px badge on a host
            // ending at x 300 sits at x 280, within 1 px.
            if (type.equals("BADGE")) assertEquals(hostRect.right - shown.getWidth() / 2f, shown.getX(), 1f);
            // The coach mark targets the host's left edge, truncated to an int.
            if (type.equals("COACHMARK")) assertEquals((int) hostRect.left, ((CoachMark) shown).builder.targetRect.left);
            ViewManager.getInstance().currentView.dismiss();
            InsightsManager.getInstance().setFlowShowing(false);
        }
    }

    /** The layout the server holds for a type's flow; it is fetched when the flow is triggered. */
    static JSONObject layout(String type) throws Exception {
        // Returns the server's stored layout object, so changes made to it before `show()` reach
        // the next fetch.
        return FlowHarness.server.campaigns.get("f-" + type).getJSONArray("steps").getJSONObject(0).getJSONObject("layout");
    }

    @Test
    public void layoutsWithoutCornerRadiusOrBackgroundColorShowTheirTexts() throws Exception {
        for (String type : new String[]{"FULLPAGEMODAL", "PIPVIDEO"}) {
            // `node()` sets only `cornerRadius` in `styles`, so removing it leaves these layouts
            // with neither a corner radius nor a background color.
            layout(type).getJSONObject("styles").remove("cornerRadius");
            assertTrue(type, hasText(show(type), "Hello " + type));
            ViewManager.getInstance().currentView.dismiss();
            InsightsManager.getInstance().setFlowShowing(false);
        }
        // A rounded full page with no background color.
        layout("FULLPAGECONTENT").getJSONObject("styles").put("cornerRadius", 12);
        assertTrue(hasText(show("FULLPAGECONTENT"), "Hello FULLPAGECONTENT"));
    }

    @Test
    public void aTapOutsideASpotlightOrCoachMarkRemovesIt() throws Exception {
        for (String type : new String[]{"SPOTLIGHT", "COACHMARK"}) {
            View shown = show(type);
            idle();
            long now = SystemClock.uptimeMillis();
            // The touch lands at the bottom-right pixel of the overlay, away from the 300 by 100
            // host.
            float x = shown.getWidth() - 1, y = shown.getHeight() - 1;
            shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            // A null parent means the view was removed from the decor.
            assertNull(type, shown.getParent());
        }
    }

    @Test
    public void userTemplatesTakeTheServersAttributes() throws Exception {
        // The SDK's user id is read from the first /init request, and the server gives that user
        // the name Ana.
        FlowHarness.server.user(FlowHarness.server.received("/init").get(0).getString("userId"))
                .getJSONObject("attributes").put("name", "Ana");
        // The TEXT value's `{{user.name}}` template must come out as that attribute.
        layout("MODAL").getJSONArray("layouts").getJSONObject(0).put("value", "Hi {{user.name}}");
        assertTrue(hasText(show("MODAL"), "Hi Ana"));
    }

    @Test
    public void aCampaignWithLoaderSettingsShowsItsLoaderUntilItsFlowShows() throws Exception {
        show("BOTTOMSHEET");
        // BOTTOMSHEET has no loader settings, so no popup is shown for it.
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        ViewManager.getInstance().currentView.dismiss();
        InsightsManager.getInstance().setFlowShowing(false);

        show("MODAL");
        PopupWindow loader = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // The MODAL's loader appears as a `TimedImagePopup`. Once the looper idles, the flow's
        // dialog shows and the loader is hidden.
        assertTrue(loader instanceof TimedImagePopup);
        idle();
        assertFalse(loader.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFlowThatShowsNothingFreesTheFlowSlot() throws Exception {
        // POPUP is a type no branch shows, and SLIDER's only element gives no view. For each, the
        // showing flag must rise and then fall with no current view left behind.
        for (String event : new String[]{"show_POPUP", "show_SLIDER"}) {
            InsightsManager.trackCampaignEvent(event);
            FlowHarness.waitFor(() -> InsightsManager.getInstance().isFlowShowing());
            assertTrue(event, FlowHarness.waitFor(() -> !InsightsManager.getInstance().isFlowShowing()));
            assertNull(event, ViewManager.getInstance().currentView);
        }
        // A later MODAL still shows, so the flags left by the two empty flows do not block it.
        assertTrue(hasText(show("MODAL"), "Hello MODAL"));
    }
}
