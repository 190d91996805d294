/*
 * Tracks one screen session from start to the background. After the SDK is ready, an activity is
 * created, which starts a session manager. A named session is started and ended, which stores one
 * event. Stopping the activity then sends that event to /events and empties the store. Last, the
 * test checks that recreating an activity on rotation keeps the app in the foreground.
 */
package app.sdkcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.core.InsightsManager;

/** Screen sessions are stored and sent when the app goes to the background. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTest {
    @BeforeClass
    public static void server() throws Exception {
        CoreHarness.startServer();
    }

    @AfterClass
    public static void stop() {
        CoreHarness.stopServer();
    }

    @Test
    public void screenSessionsAreFlushedInTheBackground() throws Exception {
        CoreHarness.appStart();
        InsightsManager im = InsightsManager.getInstance();
        assertTrue(CoreHarness.await(im::isReady));
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        assertTrue(CoreHarness.await(() -> im.getSessionManager() != null));
        // Session names carry an "a:" prefix, so "Checkout" becomes "a:Checkout".
        assertTrue(im.getSessionManager().name.startsWith("a:"));

        InsightsManager.startSession("Checkout");
        assertEquals("a:Checkout", im.getCurrentScreen());
        // 700 ms of real time, so the sent duration is at least 700.
        Thread.sleep(700);
        InsightsManager.endCurrentSession();
        // A failed database read counts as not yet done, so await keeps polling instead of failing
        // the test.
        assertTrue(CoreHarness.await(() -> {
            try {
                return CoreHarness.offMain(() -> im.getUserDatabase().storedEventDao().getOldest(10)).size() == 1;
            } catch (Exception e) {
                return false;
            }
        }));

        // Pausing and stopping the only activity puts the app in the background, which triggers
        // the flush.
        screen.pause().stop();
        // Advances the main looper's clock so background work posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(CoreHarness.await(() -> !CoreHarness.server.received("/events").isEmpty()));
        JSONObject sent = CoreHarness.server.received("/events").get(0).getJSONArray("events").getJSONObject(0);
        assertEquals("screen_session", sent.getString("eventName"));
        assertEquals("a:Checkout", sent.getJSONObject("properties").getString("screen"));
        assertTrue(sent.getJSONObject("properties").getLong("duration") >= 700);
        // The move to the background also fetches controls.
        assertTrue(CoreHarness.await(() -> !CoreHarness.server.received("/controls/fetch").isEmpty()));
        // After a successful send, no stored events are left.
        assertTrue(CoreHarness.await(() -> {
            try {
                return CoreHarness.offMain(() -> im.getUserDatabase().storedEventDao().getOldest(10)).isEmpty();
            } catch (Exception e) {
                return false;
            }
        }));

        // A screen recreated on rotation keeps the app in the foreground.
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class).setup();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(im.getActivityTracker().inBackground);
    }
}
