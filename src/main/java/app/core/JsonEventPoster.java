/*
 * Wraps a JSONObject in an Insights event and posts it on EventBus.
 */
package app.core;

import app.events.EventBus;
import app.store.Insights;

import org.json.JSONObject;

public class JsonEventPoster {
    public static void postJsonEvent(JSONObject jsonObject) {
        EventBus.post(new Insights(jsonObject));
    }
}
