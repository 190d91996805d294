/*
 * Indexes story campaigns parsed from a JSON array by id and by each of their trigger events, and
 * records entered journey ids in a set.
 */
package story.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/** Story campaigns by id and by trigger event, and the journeys the user has entered. */
public class StoryStore {
    public Map<String, Set<String>> byEvent = new HashMap<>();
    public Map<String, OtherCampaign> byId = new HashMap<>();
    public Set<String> enteredJourneys = new HashSet<>();

    public void addStories(JSONArray stories) {
        for (int i = 0; stories != null && i < stories.length(); i++) {
            OtherCampaign c = new OtherCampaign(stories.optJSONObject(i));
            // Campaigns with an empty id are skipped. A repeated id replaces the earlier entry in
            // byId, while each event's set keeps it once.
            if (c.id.isEmpty()) continue;
            byId.put(c.id, c);
            for (String e : c.triggerEvents) byEvent.computeIfAbsent(e, k -> new HashSet<>()).add(c.id);
        }
    }

    public void markJourneyEntered(String journeyId) {
        enteredJourneys.add(journeyId);
    }
}
