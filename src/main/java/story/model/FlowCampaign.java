package story.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.story.DrawableFactory;

/**
 * A flow the init data lists ("flowId"), with the flows that must be shown first (blockers) and
 * its rules.
 */
public class FlowCampaign extends CampaignConfig {
    public List<String> blockers = new ArrayList<>();
    public CampaignRules rules = new CampaignRules();
    public String journeyId = null;
    public List<AdResponse> steps = new ArrayList<>();

    public FlowCampaign(JSONObject data) {
        super(data);
        type = "FLOW";
        id = data.optString("flowId", "");
        journeyId = data.has("journeyId") ? data.optString("journeyId") : null;
        if (data.optJSONArray("blockers") != null) blockers = DrawableFactory.toStringList(data.optJSONArray("blockers"));
        if (data.optJSONObject("rules") != null) rules = new CampaignRules(data.optJSONObject("rules"));
    }
}
