/*
 * Holds one tracked element of a flow: its flow, page, fragment and element ids, a margin filter
 * array, placement rules, and two mutable flags. toKey builds a colon-joined identity. When
 * CampaignRules.isValid accepts the placement, the element id is replaced by the rule's type,
 * value and id. toJson writes the ids, the active flag and the margin filter, but not the
 * placement or the pending flag.
 */
package app.player;

import org.json.JSONArray;
import org.json.JSONObject;

import story.model.CampaignRules;

public class TrackingEvent {
    public boolean activeFlow = false;
    public String clientElementId;
    public String clientFragmentId;
    public String clientPageId;
    public String flowId;
    public JSONArray marginFilter;
    public CampaignRules placement;
    public boolean pending = false;

    public TrackingEvent(String flowId, String clientPageId, String clientFragmentId, String clientElementId, JSONArray marginFilter, CampaignRules placement) {
        this.flowId = flowId;
        this.clientPageId = clientPageId;
        this.clientFragmentId = clientFragmentId;
        this.clientElementId = clientElementId;
        this.marginFilter = marginFilter;
        this.placement = placement;
    }

    public boolean isActiveFlow() {
        return this.activeFlow;
    }

    public boolean isPending() {
        return this.pending;
    }

    /**
     * String concatenation turns a null id into "null". Example: flow "f", page "p", fragment "g",
     * element "e" and an invalid placement give "f:p:g:e".
     */
    public String toKey() {
        if (!CampaignRules.isValid(this.placement)) {
            return this.flowId + ":" + this.clientPageId + ":" + this.clientFragmentId + ":" + this.clientElementId;
        }
        CampaignRules rules = this.placement;
        return this.flowId + ":" + this.clientPageId + ":" + this.clientFragmentId + ":" + rules.type + ":" + rules.value + ":" + rules.id;
    }

    public void setActiveFlow(boolean activeFlow) {
        this.activeFlow = activeFlow;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * JSONObject.put with a null value drops that key, so null ids and a null marginFilter are
     * left out. On an exception, the fields written so far are returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("flowId", this.flowId);
            json.put("clientPageId", this.clientPageId);
            json.put("clientFragmentId", this.clientFragmentId);
            json.put("clientElementId", this.clientElementId);
            json.put("isActiveFlow", this.activeFlow);
            json.put("marginFilter", this.marginFilter);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return json;
        }
    }
}
