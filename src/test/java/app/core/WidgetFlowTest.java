/*
 * Drives an EmbeddedWidget through the test harness. setUp registers a trigger event for the
 * banner element and starts the SDK, and banner builds a server config whose variant is one
 * button. The tests swap the served config and wait for the new label to show, covering a refresh
 * by trigger event, polling when delayMillis is set and polling while no variant has been served
 * yet.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.survey.SdkHarness;

/** An EmbeddedWidget placed in a host layout, configured by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetFlowTest {
    FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The banner element's widget w1 is tied to the event promo_changed, which the first test
        // fires to force a refresh.
        SdkHarness.widgetTriggers.put("banner", new JSONObject().put("widgetId", "w1")
                .put("triggerEvents", new org.json.JSONArray().put("promo_changed")));
        SdkHarness.start(activity);
    }

    static JSONObject banner(String variant, String label) throws Exception {
        // The button's action data is the TRACK_EVENT payload as JSON text, not an object.
        JSONObject layout = SdkHarness.node("BUTTON", label,
                SdkHarness.action("TRACK_EVENT", new JSONObject().put("eventName", "claimed").toString()));
        return new JSONObject().put("type", "DEFAULT").put("widgetId", "w1").put("elementId", "banner")
                .put("placement", new JSONObject().put("displayable", true))
                .put("variant", new JSONObject().put("id", "w1").put("variantId", variant).put("elementId", "banner").put("layout", layout));
    }

    /**
     * Depth-first search in child order. The first TextView whose text equals the given string
     * wins, and null means none.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    static TextView waitFor(View root, String text) {
        // Runs up to 100 rounds of SdkHarness.idle(40). The result is the last search, which may
        // be null.
        for (int i = 0; i < 100 && find(root, text) == null; i++) SdkHarness.idle(40);
        return find(root, text);
    }

    @Test
    public void defaultWidgetRendersTracksShowAndClickAndRefreshes() throws Exception {
        SdkHarness.putWidget("banner", banner("v1", "Claim"));
        EmbeddedWidget widget = new EmbeddedWidget(activity);
        activity.setContentView(widget);
        widget.setElementId("banner");
        TextView claim = waitFor(widget, "Claim");
        claim.performClick();
        // No view says "never", so this runs all 100 rounds, giving the click's work time to
        // finish before the event checks.
        waitFor(widget, "never");
        assertTrue(SdkHarness.widgetEvent("w1", "v1", "show"));
        assertTrue(SdkHarness.widgetEvent("w1", "v1", "click"));

        SdkHarness.putWidget("banner", banner("v2", "Play now"));
        // Only the trigger event prompts this refresh. The test then expects the new label and
        // variantId v2.
        InsightsManager.trackCampaignEvent("promo_changed");
        assertTrue(waitFor(widget, "Play now") != null);
        assertEquals("v2", widget.variantId);
    }

    @Test
    public void delayedWidgetPollsTheServer() throws Exception {
        SdkHarness.putWidget("banner", banner("v1", "Claim").put("delayMillis", 1000));
        EmbeddedWidget widget = new EmbeddedWidget(activity);
        activity.setContentView(widget);
        widget.setElementId("banner");
        waitFor(widget, "Claim");
        // No event is fired here, so the new label has to arrive through the widget's own polling
        // with its 1000 ms delay.
        SdkHarness.putWidget("banner", banner("v2", "Play now").put("delayMillis", 1000));
        assertTrue(waitFor(widget, "Play now") != null);
    }

    @Test
    public void aPlacementWithNoVariantYetKeepsPolling() throws Exception {
        JSONObject none = banner("v1", "Claim").put("delayMillis", 1000);
        // With no variant the widget first has nothing to render, and the later config must still
        // reach it.
        none.remove("variant");
        SdkHarness.putWidget("banner", none);
        EmbeddedWidget widget = new EmbeddedWidget(activity);
        activity.setContentView(widget);
        widget.setElementId("banner");
        SdkHarness.idle(500);
        SdkHarness.putWidget("banner", banner("v2", "Play now").put("delayMillis", 1000));
        assertTrue(waitFor(widget, "Play now") != null);
    }
}
