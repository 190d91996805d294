/*
 * Drives a story dialog the way a user would, with synthetic touch events, and checks slide
 * movement, pausing, closing, switching stories and running a slide's call to action. Each test
 * gets a fresh activity and SDK from SdkHarness.start, and stories are put on the loopback server
 * before they are opened. The local idle steps the clock in 10 ms slices, and the touch helpers
 * idle afterwards so the dialog can react.
 */
package app.story2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.core.EmbeddedWidget;
import app.core.InsightsManager;
import app.core.ViewIds;
import app.survey.SdkHarness;

/** A story opened through InsightsManager.showStudy, driven by taps, presses and flings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoryFlowTest {
    FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SdkHarness.start(activity);
    }

    /** A slide whose image the server does not have, so it never starts its own progress. */
    static JSONObject slide(String id, JSONObject cta) throws Exception {
        // Each slide lasts 3000 ms; with a non-null cta the overlay container holds a BUTTON
        // carrying it as its onAction.
        JSONObject overlay = cta == null ? SdkHarness.node("CONTAINER", "", null)
                : SdkHarness.node("CONTAINER", "", null, SdkHarness.node("BUTTON", "Open", cta));
        return new JSONObject().put("slideId", id).put("duration", 3000).put("slideType", "IMAGE")
                .put("backgroundUrl", SdkHarness.url("/none/" + id + ".png")).put("overlayLayout", overlay);
    }

    static JSONObject story(String id, JSONObject... slides) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject s : slides) a.put(s);
        return new JSONObject().put("id", id).put("title", "Story " + id).put("imageUrl", SdkHarness.url("/img/t.png")).put("slides", a);
    }

    /**
     * Runs due main-looper tasks one at a time for ms of clock time, giving background requests
     * real time. The story dialog's slide-up window animation is cleared as soon as it starts
     * (Robolectric's view-animation runner cannot step a window's decor view), and the pager's
     * item animations are ended at once, as a device's frames would have ended them.
     */
    static void idle(long ms) {
        // Each pass moves the clock 10 ms, so idle(100) makes ten passes with about 20 ms of real
        // sleep in all.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            long next;
            // Runs tasks whose scheduled time has come, one by one; a zero next time ends the
            // inner loop.
            while ((next = looper.getNextScheduledTaskTime().toMillis()) > 0 && next <= SystemClock.uptimeMillis()) {
                looper.runOneTask();
                Dialog d = ShadowDialog.getLatestDialog();
                // The dialog is checked after each single task rather than once per slice, so an
                // animation started by that task is dealt with at once.
                if (d instanceof StoryDialog && d.getWindow() != null) {
                    d.getWindow().getDecorView().clearAnimation();
                    StoryDialog story = (StoryDialog) d;
                    // The pager's first child is taken as its RecyclerView; while the pager is not
                    // set, nothing is ended.
                    RecyclerView list = story.pager == null ? null : (RecyclerView) story.pager.getChildAt(0);
                    if (list != null && list.getItemAnimator() != null) list.getItemAnimator().endAnimations();
                }
            }
            SdkHarness.sleep(2);
        }
    }

    StoryDialog openStory(String id) {
        InsightsManager.showStudy(activity, id, "Story " + id);
        return shownStory();
    }

    /**
     * Polls up to 100 times with 50 ms of clock each, about five seconds of clock, and fails
     * unless the latest dialog is a showing StoryDialog.
     */
    static StoryDialog shownStory() {
        Dialog d = null;
        for (int i = 0; i < 100 && !(d instanceof StoryDialog && d.isShowing()); i++) {
            idle(50);
            d = ShadowDialog.getLatestDialog();
        }
        assertTrue(d instanceof StoryDialog && d.isShowing());
        return (StoryDialog) d;
    }

    /**
     * down is the gesture's start time and at is this event's time; the event is recycled once
     * dispatched.
     */
    static void touch(View v, float x, float y, int action, long down, long at) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A down and an up at the same point, 50 ms apart; x picks the side of the page, right edge to
     * go forward and left edge to go back.
     */
    static void tap(View page, float x) {
        long t = SystemClock.uptimeMillis();
        touch(page, x, 200, MotionEvent.ACTION_DOWN, t, t);
        touch(page, x, 200, MotionEvent.ACTION_UP, t, t + 50);
        idle(100);
    }

    /**
     * Moves from (300, 300) through the midpoint to (300 + dx, 300 + dy) within 40 ms; for dx =
     * -400 the finger ends at (-100, 300).
     */
    static void fling(View page, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(page, 300, 300, MotionEvent.ACTION_DOWN, t, t);
        touch(page, 300 + dx / 2, 300 + dy / 2, MotionEvent.ACTION_MOVE, t, t + 20);
        touch(page, 300 + dx, 300 + dy, MotionEvent.ACTION_UP, t, t + 40);
        idle(100);
    }

    /** The shown slide's page: the view the slide's gestures are read from. */
    static View page(StoryDialog d) {
        // Finds the view holder at the pager's current position and returns the parent of its
        // slide image.
        RecyclerView list = (RecyclerView) d.pager.getChildAt(0);
        View item = list.findViewHolderForAdapterPosition(d.pager.getCurrentItem()).itemView;
        return (View) item.findViewById(ViewIds.slideImage).getParent();
    }

    @Test
    public void storyOpensAndTapsMoveBetweenSlidesAndProgressIsKept() throws Exception {
        SdkHarness.putStories(story("s1", slide("a", null), slide("b", null), slide("c", null)));
        StoryDialog d = openStory("s1");
        assertEquals("Story s1", d.title.getText().toString());
        assertEquals(3, ((LinearLayout) d.findViewById(ViewIds.progressContainer)).getChildCount());
        assertEquals(0, d.pager.getCurrentItem());
        float width = page(d).getWidth();
        tap(page(d), width - 10);
        assertEquals(1, d.pager.getCurrentItem());
        tap(page(d), 10);
        assertEquals(0, d.pager.getCurrentItem());
        assertTrue(SdkHarness.tracked("show", "s1", "b"));

        long t = SystemClock.uptimeMillis();
        // Holding the finger down for 800 ms of clock pauses progress, seen as no ticker; lifting
        // it starts one again.
        touch(page(d), 100, 100, MotionEvent.ACTION_DOWN, t, t);
        idle(800);
        assertFalse(d.progressTicker != null);
        touch(page(d), 100, 100, MotionEvent.ACTION_UP, t, t + 800);
        assertTrue(d.progressTicker != null);

        // A downward fling of 400 px closes the dialog.
        fling(page(d), 0, 400);
        assertFalse(d.isShowing());
        idle(500);
        StoryDialog again = openStory("s1");
        // Reopening lands on index 2, slide c, the only slide this test never showed.
        assertEquals(2, again.pager.getCurrentItem());
    }

    @Test
    public void storiesWidgetOpensTrayStoryAndFlingsChangeStoryAndUpRunsTheCta() throws Exception {
        // The COPY_TEXT target is a JSON string holding the text and the toast; it is attached
        // only to story y's single slide.
        JSONObject copy = SdkHarness.action("COPY_TEXT",
                new JSONObject().put("copyText", "CODE42").put("copyToast", "Copied").toString());
        SdkHarness.putStories(story("x", slide("x1", null)), story("y", slide("y1", copy)));
        SdkHarness.putWidget("tray", new JSONObject().put("type", "STORIES").put("widgetId", "tray").put("elementId", "tray")
                .put("placement", new JSONObject().put("displayable", true).put("storyIds", new JSONArray().put("x").put("y"))));
        EmbeddedWidget widget = new EmbeddedWidget(activity);
        activity.setContentView(widget);
        widget.setElementId("tray");
        // Waits up to 100 rounds of 50 ms for the widget to build its tray with one item per story
        // id.
        for (int i = 0; i < 100 && !(widget.getChildAt(0) instanceof ElementFilter
                && ((ElementFilter) widget.getChildAt(0)).row.getChildCount() == 2); i++) idle(50);
        ElementFilter tray = (ElementFilter) widget.getChildAt(0);
        assertEquals(2, tray.row.getChildCount());
        tray.row.getChildAt(0).performClick();
        StoryDialog d = shownStory();
        assertEquals("x", d.currentStory().id);
        // A leftward fling goes to the next story and a rightward one back; the third fling leaves
        // y shown for the upward one.
        fling(page(d), -400, 0);
        assertEquals("y", d.currentStory().id);
        fling(page(d), 400, 0);
        assertEquals("x", d.currentStory().id);
        fling(page(d), -400, 0);
        // An upward fling on slide y1 runs its button's action, copying CODE42 to the clipboard
        // and closing the dialog, and it is tracked as a click for y and y1.
        fling(page(d), 0, -400);
        assertFalse(d.isShowing());
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(SdkHarness.tracked("click", "y", "y1"));
        // The first tray item, for story x which was opened, ends at 60% alpha.
        assertEquals(0.6f, tray.row.getChildAt(0).getAlpha(), 0.01);
    }
}
