package app.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Derived events: each definition {eventName, properties} matches when every property it names
 * has the same value (as text) in the tracked event's properties.
 */
public class CampaignMatcher {
    public static List<String> match(List<JSONObject> definitions, JSONObject properties) {
        List<String> names = new ArrayList<>();
        for (JSONObject d : definitions) {
            JSONObject want = d.optJSONObject("properties");
            boolean ok = d.has("eventName");
            for (Iterator<String> it = want == null ? null : want.keys(); ok && it != null && it.hasNext(); ) {
                String k = it.next();
                ok = properties.has(k) && String.valueOf(properties.opt(k)).equals(String.valueOf(want.opt(k)));
            }
            if (ok) names.add(d.optString("eventName"));
        }
        return names;
    }
}
