/*
 * The checks build on one another: isValid needs isSet plus a non-empty value. All three accept
 * null rules and return false for them.
 */
package story.model;

import org.json.JSONObject;

/**
 * Rules that pick a host element (type, value, id) or block a flow ("blocked").
 */
public class CampaignRules {
    public String id = "";
    public String type = "";
    public String value = "";
    public boolean blocked = false;

    public CampaignRules() {}

    public CampaignRules(JSONObject rules) {
        id = rules.optString("id", "");
        type = rules.optString("type", "");
        value = rules.optString("value", "");
        blocked = rules.optBoolean("blocked", false);
    }

    public static boolean isSet(CampaignRules rules) {
        return rules != null && rules.type != null && !rules.type.isEmpty();
    }

    public static boolean isValid(CampaignRules rules) {
        // Example: {"type":"X","value":""} passes isSet but fails isValid. The default instance
        // fails both.
        return isSet(rules) && rules.value != null && !rules.value.isEmpty();
    }

    public static boolean isBlocked(CampaignRules rules) {
        // blocked does not depend on type or value, so rules with no type can still block a flow.
        return rules != null && rules.blocked;
    }
}
