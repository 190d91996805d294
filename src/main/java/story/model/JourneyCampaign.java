/*
 * Parses a study-type campaign, where triggerEvents, userFilters and studyId are required instead
 * of optional.
 */
package story.model;

import app.story.DrawableFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyCampaign extends CampaignConfig {

    public JourneyCampaign(JSONObject data) {
        super(data);
        try {
            type = "STUDY";
            // A missing key stops here, so later fields keep the values the parent constructor
            // left, and an unset id stays empty for CampaignIndex to skip.
            triggerEvents = DrawableFactory.toStringList(data.getJSONArray("triggerEvents"));
            userFilters = Token.parseTokens(data.getJSONArray("userFilters"));
            id = data.getString("studyId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
