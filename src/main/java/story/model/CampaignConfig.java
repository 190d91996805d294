/*
 * Holds a campaign's targeting rules read from JSON: trigger events, user filter tokens, attribute
 * lists, priority, a loader popup and labels. Each key is optional. static helpers post a batch of
 * campaigns to the event bus and deliver them in priority groups, highest first. Subclasses such
 * as JourneyCampaign run this constructor first and then fill id, type and required fields.
 */
package story.model;

import java.util.ArrayList;
import java.util.List;

import app.story.DrawableFactory;
import app.store.StoreCallback;
import events.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import so.plotline.insights.Database.EventValidator;

public class CampaignConfig {
    public String id = "";
    public List<String> triggerEvents = new ArrayList<>();
    /**
     * Stays null unless the JSON has userFilters; CampaignIndex skips campaigns whose filters are
     * null.
     */
    public List<Token> userFilters;
    public List<String> userAttributes = new ArrayList<>();
    public JSONObject eventAttributes = new JSONObject();
    public String type = "";
    /**
     * optJSONObject leaves this null when labels is absent or not an object.
     */
    public JSONObject labels = null;
    public Boolean shouldIgnoreFreqCap = false;
    public int priority = 0;
    public PopupConfig loaderSettings = new PopupConfig();

    /**
     * id and type are not read here, so they stay empty unless a subclass sets them; a wrong-typed
     * value stops parsing and the later fields keep their defaults.
     */
    public CampaignConfig(JSONObject data) {
        try {
            if(data.has("triggerEvents"))
                triggerEvents = DrawableFactory.toStringList(data.getJSONArray("triggerEvents"));
            if(data.has("userFilters"))
                userFilters = Token.parseTokens(data.getJSONArray("userFilters"));
            if(data.has("userAttributes"))
                userAttributes = DrawableFactory.toStringList(data.getJSONArray("userAttributes"));
            if(data.has("eventAttributes"))
                eventAttributes = data.getJSONObject("eventAttributes");
            shouldIgnoreFreqCap = data.optBoolean("shouldIgnoreFreqCap", false);
            priority = data.optInt("priority", 0);
            if(data.has("loaderSettings")) {
                loaderSettings = new PopupConfig(data.getJSONObject("loaderSettings"));
            }
            labels = data.optJSONObject("labels");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void post(List<CampaignConfig> configs, StoreCallback cb) {
        // Wraps the list and callback in an EventValidator and posts it on EventBus; any result
        // reaches cb through that event.
        EventBus.post(new EventValidator(configs, cb));
    }

    public interface PriorityGroupCallback {
        void onGroup(List<CampaignConfig> group, int priority);
    }

    /** Hands the campaigns on in groups of equal priority, highest priority first. */
    public static void groupByPriority(List<CampaignConfig> configs, PriorityGroupCallback callback) {
        // Reverse key order makes iteration run from highest priority to lowest.
        java.util.TreeMap<Integer, List<CampaignConfig>> groups = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        // Campaigns of equal priority keep their input order inside a group; for priorities 2, 5,
        // 2 the groups are [second] at 5, then [first, third] at 2.
        for (CampaignConfig c : configs) groups.computeIfAbsent(c.priority, k -> new ArrayList<>()).add(c);
        // The callback fires once per distinct priority, and never for an empty list.
        for (java.util.Map.Entry<Integer, List<CampaignConfig>> g : groups.entrySet()) callback.onGroup(g.getValue(), g.getKey());
    }
}
