/*
 * Checks what each button action of a shown flow does on Android. `setUp` defines several
 * campaigns on the server through `FlowHarness`. It starts the SDK, grants VIBRATE when the
 * manifest asks for it, and records every created `MediaPlayer`. Each test then tracks an event to
 * open a flow and clicks a button by its label, which is also its action name. It then asserts the
 * result: started intents, clipboard and toast, server requests, reward callbacks, vibration and
 * the sound player. `tearDown` stops both the flow server and the media server.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import app.core.InsightsManager;
import app.notification.NotificationActivity;
import app.story.RewardCallbacks;

/** Each action of a flow does what ViewManager's switch says; timeout, sound and vibration. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowActionTest {
    FragmentActivity activity;
    TestMedia media;
    final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Builds a BUTTON node whose value is the action name, so `find(root, action)` reaches it by
     * its label. The target string travels as the action's data; for the structured actions it is
     * itself a JSON text, such as `{"coupon":"C1"}`.
     */
    static JSONObject button(String action, String target) throws Exception {
        return TestMedia.node("BUTTON", action).put("onAction", new JSONObject().put("action", action)
                .put("effect", "").put("target", target).put("platform", "ANDROID"));
    }

    /**
     * A MODAL step whose root CONTAINER holds the given items as its children.
     */
    static JSONObject modal(String id, JSONArray items) throws Exception {
        return new JSONObject().put("id", id).put("type", "MODAL").put("layout", TestMedia.node("CONTAINER", "").put("layouts", items));
    }

    @Before
    public void setUp() throws Exception {
        media = new TestMedia();
        // One button per action, each clicked by its label in `everyActionDoesWhatTheSwitchSays`.
        JSONArray buttons = new JSONArray()
                .put(button("REDIRECT", "app://promo"))
                .put(button("CALLBACKANDEND", "{\"coupon\":\"C1\"}"))
                .put(button("TRACK_EVENT", "{\"eventName\":\"promo_tapped\",\"properties\":{\"slot\":2}}"))
                .put(button("IDENTIFY_USER", "{\"userId\":\"u7\",\"attributes\":{\"tier\":\"gold\"}}"))
                .put(button("COPY_TEXT", "{\"copyText\":\"CODE1\",\"copyToast\":\"Copied\"}"))
                .put(button("SKIP", "step2"))
                .put(button("REDIRECT_TO_SETTINGS", "yes"))
                .put(button("REQUEST_PUSH_PERMISSION", "yes"))
                .put(button("HAPTIC", "{\"timings\":[0,50],\"amplitudes\":[0,200]}"))
                .put(button("REWARD", "r1"))
                .put(button("DISMISS_REWARDS_PAGE_POP", ""))
                .put(button("LAUNCH_CAMPAIGN", "{\"flowId\":\"f3\"}"))
                .put(button("END", ""));
        // Flow f1 carries a reward id, a sound from the media server and a haptic pattern, so
        // opening it starts sound and vibration. The media server must already be running because
        // its URL includes its port.
        JSONObject actions = modal("f1", buttons).put("rewardId", "r1").put("soundUrl", media.url("/sound.wav"))
                .put("haptic", new JSONObject().put("timings", new JSONArray("[0,100]")).put("amplitudes", new JSONArray("[0,255]")));
        JSONObject timed = modal("f2", new JSONArray().put(TestMedia.node("TEXT", "Wait"))).put("timeout", 3000)
                .put("timeoutAction", new JSONObject().put("elementName", "timer").put("action", "REDIRECT")
                        .put("data", "app://later").put("platform", "ANDROID"));
        // Flow f3's trigger event is never tracked, so it can only appear through LAUNCH_CAMPAIGN
        // with flowId f3.
        JSONObject launched = modal("f3", new JSONArray().put(TestMedia.node("TEXT", "Launched")));
        // `flow()` makes a single step, so step s2 is appended afterwards; the SKIP button in s1
        // names it.
        JSONObject twoSteps = FlowHarness.flow("open_steps", modal("s1", new JSONArray().put(button("SKIP", "s2"))));
        twoSteps.getJSONArray("steps").put(modal("s2", new JSONArray().put(TestMedia.node("TEXT", "Step two"))));
        // The campaign f4 is a FLOW with no steps whose trigger event is promo_tapped, the event
        // that the TRACK_EVENT button sends.
        activity = FlowHarness.start(FlowHarness.flow("open_actions", actions), FlowHarness.flow("open_timed", timed),
                FlowHarness.flow("never_tracked", launched), twoSteps,
                new JSONObject().put("id", "f4").put("type", "FLOW").put("triggerEvents", new JSONArray().put("promo_tapped")));
        // Android grants a normal permission such as VIBRATE at install when the manifest declares it; Robolectric grants none.
        String[] declared = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        // The permission stays ungranted when the manifest does not list it, as it would on a
        // device.
        if (Arrays.asList(declared).contains(Manifest.permission.VIBRATE)) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        }
        // Every `MediaPlayer` created from here on is recorded, so the test can assert that
        // exactly one player exists once the flow shows.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The sound is fetched into this file while preloading; the player is told how long it plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StoryUtils.getVideoFilePath(activity, media.url("/sound.wav"))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        FlowHarness.stop();
        media.stop();
    }

    /**
     * Depth-first search in child order, returning the first `TextView` whose characters equal the
     * text, or null when none does.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Tracking the event makes the SDK fetch and show the flow. The helper waits until the newest
     * dialog is showing and returns its decor view for `find`.
     */
    View open(String event) throws Exception {
        InsightsManager.trackCampaignEvent(event);
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Idling the main looper runs work the click posted, so its effects are visible to the next
     * assertion.
     */
    void click(View root, String label) {
        find(root, label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for an /interactions request with this action. A null data ignores `actionData`;
     * because `optString` gives "" for a missing key, data "" also matches a request without
     * `actionData`.
     */
    boolean tracked(String action, String data) throws Exception {
        return FlowHarness.waitFor(() -> FlowHarness.server.received("/interactions").stream()
                .anyMatch(i -> action.equals(i.optString("action")) && (data == null || data.equals(i.optString("actionData")))));
    }

    @Test
    public void everyActionDoesWhatTheSwitchSays() throws Exception {
        // The widget listener's map is copied here, so the CALLBACKANDEND payload can be read
        // back.
        Map<String, String> callback = new HashMap<>();
        InsightsManager.setWidgetListener(callback::putAll);
        boolean[] rewarded = {false};
        Object owner = new Object();
        // The flag takes the boolean that the r1 callback receives.
        RewardCallbacks.getInstance().register("r1", owner, shown -> rewarded[0] = shown);

        View root = open("open_actions");
        // Sound and vibration start when the flow shows.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // REDIRECT starts an ACTION_VIEW intent whose data is the button's target.
        click(root, "REDIRECT");
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("app://promo", redirect.getDataString());
        // A root-level button is an internal action: the view closes, sound and vibration stop.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(players.get(0).isPlaying());
        // State END means the player was released, not merely paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertFalse(InsightsManager.getInstance().isFlowShowing());
        assertTrue(tracked("REDIRECT", "app://promo"));

        // The remaining clicks go to the same view tree after its dialog has closed, and their
        // actions still run.
        click(root, "CALLBACKANDEND");
        // The target JSON `{"coupon":"C1"}` reaches the listener as a map entry coupon → C1.
        assertEquals("C1", callback.get("coupon"));
        click(root, "TRACK_EVENT");
        // TRACK_EVENT sends its `eventName` to /campaigns/trigger.
        assertTrue(FlowHarness.waitFor(() -> FlowHarness.server.received("/campaigns/trigger").stream()
                .anyMatch(b -> "promo_tapped".equals(b.optString("eventName")))));
        click(root, "IDENTIFY_USER");
        // IDENTIFY_USER sends the user id, so the server records user u7.
        assertTrue(FlowHarness.waitFor(() -> FlowHarness.server.users.containsKey("u7")));
        click(root, "COPY_TEXT");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // COPY_TEXT puts `copyText` on the clipboard and shows `copyToast` as a toast.
        assertEquals("CODE1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        click(root, "SKIP");
        // Flow f1 has no step named step2; this line checks only that the action is tracked with
        // its data.
        assertTrue(tracked("SKIP", "step2"));
        click(root, "REDIRECT_TO_SETTINGS");
        // REDIRECT_TO_SETTINGS opens the app's notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(root, "REQUEST_PUSH_PERMISSION");
        assertEquals(NotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(root, "HAPTIC");
        // Vibration stopped when the flow closed, so this line shows that the HAPTIC button
        // started it again.
        assertTrue(shadowOf(vibrator).isVibrating());
        click(root, "REWARD");
        // REWARD calls the r1 callback with true and is tracked with r1 as its data.
        assertTrue(rewarded[0]);
        assertTrue(tracked("REWARD", "r1"));
        click(root, "END");
        assertTrue(tracked("END", ""));
        // At least one recorded interaction carries `isPopOver` set to true.
        assertTrue(FlowHarness.server.received("/interactions").stream().anyMatch(i -> i.optBoolean("isPopOver")));
        // HAPTIC and DISMISS_REWARDS_PAGE_POP return before tracking.
        click(root, "DISMISS_REWARDS_PAGE_POP");
        assertFalse(FlowHarness.server.received("/interactions").stream()
                .anyMatch(i -> i.optString("action").equals("HAPTIC") || i.optString("action").equals("DISMISS_REWARDS_PAGE_POP")));

        click(root, "LAUNCH_CAMPAIGN");
        // LAUNCH_CAMPAIGN opens flow f3 by id, which is seen as a new showing dialog holding
        // "Launched".
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Launched") != null));
    }

    @Test
    public void skipShowsTheNamedStepOfTheFlow() throws Exception {
        // SKIP with target s2 replaces step s1 with step s2 of the same flow.
        click(open("open_steps"), "SKIP");
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Step two") != null));
    }

    @Test
    public void timeoutClosesTheFlowAndRunsItsTimeoutAction() throws Exception {
        open("open_timed");
        assertTrue(InsightsManager.getInstance().isFlowShowing());
        // After 1000 of the 3000 ms the flow still shows. `waitFor` then moves the looper clock 10
        // ms per round, so the remaining 2000 ms pass in about 200 of its 750 rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(FlowHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // The timeout action REDIRECT starts a view intent carrying its data.
        Intent later = shadowOf(activity).getNextStartedActivity();
        assertEquals("app://later", later.getDataString());
        assertFalse(InsightsManager.getInstance().isFlowShowing());
        // The timeout's own action is not tracked.
        assertFalse(FlowHarness.server.received("/interactions").stream().anyMatch(i -> "REDIRECT".equals(i.optString("action"))));
    }
}
