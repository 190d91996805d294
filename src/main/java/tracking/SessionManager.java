/*
 * Times one screen session and reports it once. start resets the clock, setPaused accumulates time
 * spent paused, and end computes the active duration, records the start and end times and enqueues
 * the event. A pausedAt of 0 means not paused.
 */
package tracking;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

import app.core.InsightsManager;
import story.model.EventRequest;

/**
 * One screen session. end() stores it as a "screen_session" event (name, duration without paused
 * time) for the next flush, unless a newer screen aborted it or it is shorter than the minimum.
 */
public class SessionManager {
    public final String id = UUID.randomUUID().toString();
    public final String name;
    public long startedAt;
    public long pausedAt = 0;
    public long pausedMillis = 0;
    public boolean aborted = false;
    public boolean ended = false;
    public WeakReference<Activity> activity = new WeakReference<>(null);

    public SessionManager(String name) {
        this.name = name;
        this.startedAt = System.currentTimeMillis();
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    public void attachActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void start() {
        startedAt = System.currentTimeMillis();
        pausedMillis = 0;
        pausedAt = 0;
        ended = false;
    }

    public void setPaused(boolean paused) {
        long now = System.currentTimeMillis();
        // A second pause keeps the first timestamp, and a resume without a pause is ignored. For
        // example, pausing at 5000 and resuming at 8000 adds 3000 to pausedMillis.
        if (paused && pausedAt == 0) pausedAt = now;
        else if (!paused && pausedAt != 0) {
            pausedMillis += now - pausedAt;
            pausedAt = 0;
        }
    }

    public void end() {
        if (aborted || ended) return;
        ended = true;
        // Ending while paused stops at the pause time. For example, started at 1000 with
        // pausedMillis 3000 and ended at 10000 gives 10000 - 1000 - 3000 = 6000.
        long end = pausedAt != 0 ? pausedAt : System.currentTimeMillis();
        long duration = end - startedAt - pausedMillis;
        InsightsManager im = InsightsManager.getInstance();
        // Times are recorded before the minimum check, so even a too-short session has an entry,
        // keyed by id.
        im.getSessionTimes().put(id, new android.util.Pair<>(startedAt, end));
        if (duration < im.getMinSessionMillis()) return;
        try {
            JSONObject props = new JSONObject().put("sessionId", id).put("screen", name).put("duration", duration);
            EventQueue.enqueue(new EventRequest(new JSONObject().put("eventName", "screen_session").put("properties", props)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
