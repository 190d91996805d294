/*
 * Builds the tracking body on an AsyncTask background thread and posts it to /events/track. Any
 * failure, from JSON or the network, is printed and dropped, so the caller never learns of it.
 */
package app.store;

import android.os.AsyncTask;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;

/** Reports a tracked event with the names it triggered. */
public class CampaignTriggeredEvent extends AsyncTask<Void, Void, Void> {
    public final String eventName;
    public final Set<String> triggeredEvents;
    public final JSONObject properties;

    public CampaignTriggeredEvent(String eventName, Set<String> triggeredEvents, JSONObject properties) {
        this.eventName = eventName;
        this.triggeredEvents = triggeredEvents;
        this.properties = properties;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The set becomes a JSON array in the set's iteration order. properties is added only
            // when given, so the key is absent rather than null.
            JSONObject body = new JSONObject().put("eventName", eventName).put("triggered", new JSONArray(triggeredEvents));
            if (properties != null) body.put("properties", properties);
            ApiClient.post("/events/track", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
