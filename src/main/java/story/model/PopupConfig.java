package story.model;

import org.json.JSONObject;

/**
 * A campaign's loader popup ("loaderSettings"): an image on a coloured screen that closes itself
 * after dismissDelay ms (0 keeps it open).
 */
public class PopupConfig {
    public String backgroundColor = "#80000000";
    public String imageUrl = "";
    public int imageWidth = 64;
    public int dismissDelay = 0;

    public PopupConfig() {
    }

    public PopupConfig(JSONObject data) {
        backgroundColor = data.optString("backgroundColor", backgroundColor);
        imageUrl = data.optString("imageUrl", imageUrl);
        imageWidth = data.optInt("imageWidth", imageWidth);
        dismissDelay = data.optInt("dismissDelay", dismissDelay);
    }
}
