package story.model;

import org.json.JSONObject;

/** A story campaign the init data lists ("storyId"). */
public class OtherCampaign extends CampaignConfig {
    public OtherCampaign(JSONObject data) {
        super(data);
        type = "STORY";
        id = data.optString("storyId", "");
    }
}
