/*
 * Holds story-thumbnail styling: seen and unseen borders, thumbnail shape, title text styles,
 * sizes, spacing, background image size, favourite icon and loader. The JSON constructor starts
 * from the no-arg defaults and overrides each key present. isValidString is a static check for
 * usable text values.
 */
package story.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThumbnailConfig {
    /**
     * Unseen and seen borders can be given as an image URL or a colour; all four start empty.
     */
    public String unseenBorderUrl;
    public String unseenBorderColor;
    public Boolean unseenBorderThroughImageUrl;
    public String seenBorderUrl;
    public String seenBorderColor;
    public String thumbnailType;
    public String loadingLottie;
    public String closeButtonUrl;
    public float[] padding;
    public TextStyle storyTitleStyle;
    public TextStyle slideTitleStyle;
    public float thumbnailSize;
    public float borderSize;
    public float borderThickness;
    public float interStorySpacing;
    public float backgroundImageHeight;
    public float backgroundImageWidth;
    public float backgroundImageBorderRadius;

    public String favouriteIconUrl;
    public int favouriteIconSize;
    public int loaderSize;

    /**
     * Fallback values for every field when the JSON omits a key.
     */
    public ThumbnailConfig() {
        unseenBorderUrl = "";
        unseenBorderColor = "";
        unseenBorderThroughImageUrl = true;
        seenBorderUrl = "";
        seenBorderColor = "";
        thumbnailType = "THUMBNAIL_TYPE_CIRCLE";
        loadingLottie = "https://cdn.vendor.example/media/loading.lottie";
        closeButtonUrl = "";
        padding = new float[4];
        storyTitleStyle = new TextStyle();
        slideTitleStyle = new TextStyle();
        thumbnailSize = 54;
        borderSize = 61;
        borderThickness = 4;
        interStorySpacing = 16;
        backgroundImageHeight = 240;
        backgroundImageWidth = 135;
        backgroundImageBorderRadius = 15;

        favouriteIconUrl = "";
        favouriteIconSize = 22;
        loaderSize = 120;
    }

    /**
     * Rejects null, blank and any text containing "null" in any case: "  " and "NULL" fail, and so
     * does "annulled" because it contains the substring.
     */
    public static boolean isValidString(String s) {
        return s != null && !s.trim().isEmpty() && !s.toLowerCase().contains("null");
    }

    /**
     * Any exception, including a padding array longer than four that overruns the slots, ends
     * parsing there; fields after that point keep their defaults.
     */
    public ThumbnailConfig(JSONObject configData) {
        this();
        try {
            if(configData.has("unseenBorderUrl")) unseenBorderUrl = configData.getString("unseenBorderUrl");
            if(configData.has("unseenBorderColor")) unseenBorderColor = configData.getString("unseenBorderColor");
            if(configData.has("unseenBorderThroughImageUrl")) unseenBorderThroughImageUrl = configData.getBoolean("unseenBorderThroughImageUrl");
            if(configData.has("seenBorderUrl")) seenBorderUrl = configData.getString("seenBorderUrl");
            if(configData.has("seenBorderColor")) seenBorderColor = configData.getString("seenBorderColor");
            if(configData.has("thumbnailType")) thumbnailType = configData.getString("thumbnailType");
            if(configData.has("closeButtonUrl")) closeButtonUrl = configData.getString("closeButtonUrl");
            if(configData.has("loadingLottie")) loadingLottie = configData.getString("loadingLottie");
            // Read as a double and cut to int, so 120.9 becomes 120.
            if(configData.has("loaderSize")) loaderSize = (int) configData.getDouble("loaderSize");
            if(configData.has("padding")) {
                JSONArray p = configData.getJSONArray("padding");
                // A fresh four-slot array, so fewer entries leave zeros, for example [4, 8] gives
                // {4, 8, 0, 0}.
                padding = new float[4];
                for(int i=0;i<p.length();i++) {
                    padding[i] = (float) p.getDouble(i);
                }
            }
            // Title styles are replaced only when their key is present; otherwise they stay
            // default TextStyles.
            if(configData.has("storyTitleStyle")) storyTitleStyle = new TextStyle(configData.getJSONObject("storyTitleStyle"));
            if(configData.has("slideTitleStyle")) {
                slideTitleStyle = new TextStyle(configData.getJSONObject("slideTitleStyle"));
            }
            if(configData.has("thumbnailSize")) thumbnailSize = (float) configData.getDouble("thumbnailSize");
            if(configData.has("borderSize")) borderSize = (float) configData.getDouble("borderSize");
            if(configData.has("borderThickness")) borderThickness = (float) configData.getDouble("borderThickness");
            if(configData.has("interStorySpacing")) interStorySpacing = (float) configData.getDouble("interStorySpacing");
            if(configData.has("backgroundImageHeight")) backgroundImageHeight = (float) configData.getDouble("backgroundImageHeight");
            if(configData.has("backgroundImageWidth")) backgroundImageWidth = (float) configData.getDouble("backgroundImageWidth");
            if(configData.has("backgroundImageBorderRadius")) backgroundImageBorderRadius = (float) configData.getDouble("backgroundImageBorderRadius");

            // Optional reads fall back to "" and 22, but they run only if every step above
            // succeeded.
            favouriteIconUrl = configData.optString("favouriteIconUrl", "");
            favouriteIconSize = configData.optInt("favouriteIconSize", 22);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
