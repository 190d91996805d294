/*
 * Holds a reward id and revealed flag; revealed is read first, so if it is missing both keep their
 * defaults.
 */
package story.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardInfo {
    public String userRewardId = "";
    public boolean revealed = false;

    public RewardInfo() {  }
    public RewardInfo(JSONObject d) {
        try {
            revealed = d.getBoolean("revealed");
            userRewardId = d.getString("userRewardId");
        } catch (JSONException ignored) {}
    }
}
