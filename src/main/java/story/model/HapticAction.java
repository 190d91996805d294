package story.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A vibration pattern: timings (ms) and amplitudes of equal length, repeated or once. It is
 * enabled only when the JSON says so and timings are given.
 */
public class HapticAction {
    public boolean enabled = false;
    public long[] timings = new long[0];
    public int[] amplitudes = new int[0];
    public boolean repeat = false;

    public HapticAction(JSONObject data) {
        JSONArray t = data.optJSONArray("timings");
        JSONArray a = data.optJSONArray("amplitudes");
        if (t != null) {
            timings = new long[t.length()];
            for (int i = 0; i < t.length(); i++) timings[i] = t.optLong(i);
        }
        if (a != null) {
            amplitudes = new int[a.length()];
            for (int i = 0; i < a.length(); i++) amplitudes[i] = a.optInt(i);
        }
        repeat = data.optBoolean("repeat", false);
        enabled = data.optBoolean("enabled", true) && timings.length > 0;
    }
}
