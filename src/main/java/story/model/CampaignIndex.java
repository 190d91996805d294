/*
 * Indexes journey campaigns by id and maps each trigger event name to the set of campaign ids it
 * can start. addCampaigns parses a JSON array and updates both maps together. clear empties only
 * the id map, so eventToCampaignIds keeps its entries.
 */
package story.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class CampaignIndex {
    public Map<String, JourneyCampaign> campaigns = new HashMap<>();
    public Map<String, Set<String>> eventToCampaignIds = new HashMap<>();

    public void clear() {
        if(campaigns != null && campaigns.size() > 0) {
            campaigns.clear();
        }
    }

    public void addCampaigns(JSONArray data) {
        for(int i=0;i<data.length();i++) {
            try {
                JourneyCampaign c = new JourneyCampaign(data.getJSONObject(i));
                // Campaigns without a usable id, triggers or filters are skipped and never
                // indexed.
                if(c.id == null || c.triggerEvents == null || c.userFilters == null || c.id.equals(""))
                    continue;
                // A repeated id replaces the earlier campaign; the event sets only add ids, so an
                // old trigger entry for that id stays.
                campaigns.put(c.id, c);
                for(String s: c.triggerEvents) {
                    if(!eventToCampaignIds.containsKey(s)) eventToCampaignIds.put(s, new HashSet<>());
                    eventToCampaignIds.get(s).add(c.id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
