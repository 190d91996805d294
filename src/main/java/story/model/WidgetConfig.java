package story.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An embedded widget's configuration for one element: its type (STORIES or DEFAULT), the variant
 * to render, the placement (whether it shows, its story ids and margins) and its polling delay.
 */
public class WidgetConfig {
    public String type = "";
    public String widgetId;
    public String elementId;
    public AdResponse variant;
    public JSONObject customData = new JSONObject();
    public String lottieUrl = "";
    public boolean hasDelay;
    public int delayMillis;
    public Placement placement = new Placement();

    public static class Placement {
        public boolean displayable;
        public JSONArray storyIds = new JSONArray();
        public Margins margins = new Margins();
    }

    /** Top, right, bottom, left, in dp. */
    public static class Margins {
        public float[] values = new float[4];
    }

    public WidgetConfig(JSONObject w) {
        type = w.optString("type");
        widgetId = w.optString("widgetId", null);
        elementId = w.optString("elementId", null);
        if (w.optJSONObject("variant") != null) variant = new AdResponse(w.optJSONObject("variant"));
        if (w.optJSONObject("customData") != null) customData = w.optJSONObject("customData");
        lottieUrl = w.optString("lottieUrl");
        delayMillis = w.optInt("delayMillis");
        hasDelay = delayMillis > 0;
        JSONObject p = w.optJSONObject("placement");
        if (p != null) {
            placement.displayable = p.optBoolean("displayable");
            if (p.optJSONArray("storyIds") != null) placement.storyIds = p.optJSONArray("storyIds");
            JSONArray m = p.optJSONArray("margins");
            for (int i = 0; m != null && i < 4 && i < m.length(); i++) placement.margins.values[i] = (float) m.optDouble(i);
        }
    }
}
