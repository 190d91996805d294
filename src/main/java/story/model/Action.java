/*
 * Holds one action read from a JSON object's action, effect, target and platform strings, each
 * empty until parsed.
 */
package story.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Action {
    public String action = "";
    public String effect = "";
    public String target = "";
    public String platform = "";

    public Action() {}

    public Action(JSONObject a) {
        // Keys are read in field order, so a missing key stops parsing there and the later fields
        // stay empty.
        try {
            action = a.getString("action");
            effect = a.getString("effect");
            target = a.getString("target");
            platform = a.getString("platform");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
