/*
 * Puts the SDK in tag mode through the server and checks that the floating picker shows the
 * current screen name, and that a tap on its panel uploads a screenshot together with the screen's
 * elements. Closing the picker hides it and turns tracking off.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.core.InsightsManager;
import app.core.ViewIds;

/** Tag mode set by the server starts the floating picker; a tap uploads the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickerFlowTest {

    /**
     * 25 rounds of 40 ms give one second of clock and about half a second of real time for
     * background requests.
     */
    static void idle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            SdkHarness.sleep(20);
        }
    }

    @Test
    public void pickerShowsScreenNameAndTapUploadsScreenshotAndElements() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TextView host = new TextView(activity);
        // The host view's id is what the upload must list as the clientElementId title.
        host.setId(ViewIds.title);
        host.setText("Lobby");
        activity.setContentView(host);
        // Must be set before start, which hands it to the server and then resets it.
        SdkHarness.tagMode = true;
        SdkHarness.start(activity);
        InsightsManager.startSession("Lobby");
        idle();

        DraggableDialog picker = DraggableDialog.current;
        assertTrue(picker != null && picker.isShowing());
        assertEquals("Lobby", ((TextView) picker.findViewById(ViewIds.screenNameText)).getText().toString());

        View panel = picker.contentLayout;
        long t = SystemClock.uptimeMillis();
        // A press at (5, 5) and a release at (6, 6) 30 ms later make a tap on the panel.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 6, 6, 0));
        idle();
        // The first upload reports the screen as a:Lobby.
        JSONObject upload = SdkHarness.routes.elementUploads.get(0);
        assertEquals("a:Lobby", upload.getString("screenName"));
        assertFalse(upload.getString("screenshot").isEmpty());
        JSONArray elements = upload.getJSONArray("elements");
        boolean found = false;
        // Any element whose clientElementId is title passes; the order of elements is not checked.
        for (int i = 0; i < elements.length(); i++) found |= "title".equals(elements.getJSONObject(i).getString("clientElementId"));
        assertTrue(found);
        // The picker stays open after uploading.
        assertTrue(picker.isShowing());

        picker.findViewById(ViewIds.floatingCloseButton).performClick();
        idle();
        assertFalse(picker.isShowing());
        assertFalse(InsightsManager.getInstance().getIsTrackingEnabled());
    }
}
