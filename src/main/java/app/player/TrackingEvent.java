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
     * With valid placement rules, the element id is replaced by the rule type, value and id. The
     * two key forms therefore differ in field count, four versus six.
     */
    public String toKey() {
        if (!CampaignRules.isValid(this.placement)) {
            return this.flowId + ":" + this.clientPageId + ":" + this.clientFragmentId + ":" + this.clientElementId;
        }
        CampaignRules rules = this.placement;
        return this.flowId + ":" + this.clientPageId + ":" + this.clientFragmentId + ":" + rules.type + ":" + rules.value + ":" + rules.id;
    }

    public void setActiveFlow(boolean z) {
        this.activeFlow = z;
    }

    public void setPending(boolean z) {
        this.pending = z;
    }

    /**
     * placement and pending are not serialized. org.json drops keys whose value is null, so
     * missing ids are absent rather than null.
     */
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("flowId", this.flowId);
            jSONObject.put("clientPageId", this.clientPageId);
            jSONObject.put("clientFragmentId", this.clientFragmentId);
            jSONObject.put("clientElementId", this.clientElementId);
            jSONObject.put("isActiveFlow", this.activeFlow);
            jSONObject.put("marginFilter", this.marginFilter);
            return jSONObject;
        } catch (Exception e2) {
            // Any failure returns whatever fields were added so far.
            e2.printStackTrace();
            return jSONObject;
        }
    }
}
