package story.model;

import org.json.JSONObject;

/**
 * "lottieSettings": the loading animation (URL and size in dp) and, for stories, the header's
 * title style and close icon; for a LOTTIE element, whether it loops and its speed.
 */
public class LottieSettings {
    public String lottieUrl = "";
    public int lottieSize = 80;
    public String closeIconUrl = "";
    public TextStyle textConfig = new TextStyle();
    public Boolean loop;
    public float speed = 1f;

    public LottieSettings() {
    }

    public LottieSettings(JSONObject s) {
        lottieUrl = s.optString("lottieUrl");
        lottieSize = s.optInt("lottieSize", lottieSize);
        closeIconUrl = s.optString("closeIconUrl");
        if (s.optJSONObject("textConfig") != null) textConfig = new TextStyle(s.optJSONObject("textConfig"));
        if (s.has("loop")) loop = s.optBoolean("loop");
        speed = (float) s.optDouble("speed", 1);
    }
}
