package story.model;

import org.json.JSONObject;

/** One event ({eventName, properties?}) queued for the widget update request. */
public class EventRequest {
    public final JSONObject event;

    public EventRequest(JSONObject event) {
        this.event = event;
    }
}
