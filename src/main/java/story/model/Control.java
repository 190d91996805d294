/*
 * The constructor turns condition, flagValue and flagPayload into text with toString, so true
 * becomes "true" and an object keeps its JSON text. toEventJson and toString then write these
 * fields back out as JSON.
 */
package story.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A control (or feature flag when isFlag) from the server: name, a condition for EventValidator,
 * and the flag's key, value, variant and payload.
 */
public class Control {
    public String name;
    public String condition;
    public Boolean isFlag = false;
    public String flagKey;
    public String flagValue;
    public String flagVariant;
    public String flagPayload;
    public boolean skipTracking = false;

    public Control(JSONObject c) {
        name = c.optString("name", null);
        condition = c.has("condition") ? c.opt("condition").toString() : null;
        isFlag = c.optBoolean("isFlag", false);
        flagKey = c.optString("flagKey", null);
        flagValue = c.has("flagValue") ? c.opt("flagValue").toString() : null;
        flagVariant = c.optString("flagVariant", null);
        flagPayload = c.has("flagPayload") ? c.opt("flagPayload").toString() : null;
        skipTracking = c.optBoolean("skipTracking", false);
    }

    /**
     * org.json drops a key that is put with a null value, so a control without a name yields an
     * object without "name". The flag fields appear only when isFlag is true.
     */
    public JSONObject toEventJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("name", name);
        if (isFlag) {
            o.put("flagKey", flagKey);
            o.put("flagValue", flagValue);
            o.put("flagVariant", flagVariant);
        }
        return o;
    }

    @Override
    public String toString() {
        // The value is written back as a string, so a flagValue of true gives
        // {"value":"true",...}.
        try {
            JSONObject o = new JSONObject();
            o.put("value", flagValue);
            o.put("variant", flagVariant);
            o.put("payload", flagPayload);
            return o.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
