/*
 * Persists analytics events on AsyncTask's thread pool: enqueue turns an event's JSON into a
 * stored_events row, and clear deletes every row. Both return at once and do their database work
 * in the background, so the caller never waits for the write.
 */
package tracking;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.core.InsightsManager;
import app.store.StoredEvent;
import story.model.EventRequest;

/**
 * Events kept for the server: each is stored in stored_events and sent in batches by
 * InsightsManager.flushEvents (on background).
 */
public class EventQueue {
    public static void enqueue(EventRequest request) {
        // A null request or event is dropped without a row.
        if (request == null || request.event == null) return;
        final JSONObject e = request.event;
        EventBus.post(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    StoredEvent s = new StoredEvent();
                    s.eventName = e.optString("eventName");
                    JSONObject props = e.optJSONObject("properties");
                    s.eventProperties = props == null ? null : props.toString();
                    // The timestamp is taken when the background task runs, not when enqueue was
                    // called.
                    s.timestamp = System.currentTimeMillis();
                    InsightsManager.getInstance().getUserDatabase().storedEventDao().insertAll(s);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }

    /** Drops every stored event. */
    public static void clear() {
        // The thread pool runs tasks in parallel, so a clear posted after an enqueue is not
        // ordered against it.
        EventBus.post(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    InsightsManager.getInstance().getUserDatabase().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM stored_events");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        });
    }
}
