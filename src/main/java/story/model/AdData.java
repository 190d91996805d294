/*
 * Parses one node of a nested layout tree from JSON. Each node carries geometry, alignment, text
 * styles, an action and optional settings objects for video, carousel, grid, floater, Lottie and
 * rewards. The no-arg constructor sets every default, and the JSON constructor calls it first and
 * then overwrites fields. Child nodes are parsed recursively, and a failure anywhere in the
 * subtree clears isValid on the parent, so callers should check isValid before using the node.
 */
package story.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import webview.WebViewHolder;

public class AdData {
    public WebViewHolder webViewHolder;
    public static String EQUAL = "EQUAL";
    public static String UNEQUAL = "UNEQUAL";
    /**
     * Set true only as the last step of a full parse, so a default-built node and any node that
     * hit an error both read false.
     */
    public Boolean isValid = false;

    public Integer offsetX;
    public Integer offsetY;
    /**
     * Margin and padding always have four slots, whatever length the JSON array has.
     */
    public float[] margin;
    public float[] padding;
    public Float width;
    public Float height;
    public Integer landscapeWidth;
    public String alignX;
    public String alignY;
    public String layoutDirection;
    public String value;
    public String layoutType;
    public String distribution;
    public TextStyle styles;
    public Integer layoutWeight;
    public List<AdData> layouts;
    public Action onAction;
    public MediaInfo videoSettings;
    public CarouselConfig carouselSettings;
    public GridConfig gridSettings;
    public ControlRepository floaterSettings;
    public LottieSettings lottieSettings;
    public RewardInfo rewardSettings;
    public boolean preloadWebview;

    public AdData() {
        offsetX = 0;
        offsetY = 0;
        margin = new float[4];
        padding = new float[4];
        width = 0.0f;
        height = 0.0f;
        // Default of 400 is kept unless the JSON has a landscapeWidth key.
        landscapeWidth = 400;
        alignX = "";
        alignY = "";
        layoutDirection = "";
        value = "";
        layoutType = "";
        distribution = UNEQUAL;
        styles = new TextStyle();
        layoutWeight = 1;
        layouts = new ArrayList<>();
        onAction = new Action();
        videoSettings = new MediaInfo();
        carouselSettings = new CarouselConfig();
        gridSettings = new GridConfig();
        floaterSettings = new ControlRepository();
        lottieSettings = new LottieSettings();
        rewardSettings = new RewardInfo();
        preloadWebview = false;
    }

    public AdData(JSONObject ad) {
        // Fills every field with its default first, so values parsed before an error stay and the
        // rest keep their defaults.
        this();
        try {
            offsetX = ad.getInt("offsetX");
            offsetY = ad.getInt("offsetY");
            JSONArray m = ad.getJSONArray("margin");
            margin = new float[4];
            // Reads at most four entries and ignores extras; a shorter array leaves the trailing
            // slots at zero, so [8, 4] gives {8, 4, 0, 0}.
            for(int i=0;i<m.length() && i<4;i++) {
                margin[i] = (float) m.getDouble(i);
            }
            JSONArray p = ad.getJSONArray("padding");
            padding = new float[4];
            for(int i=0;i<p.length() && i<4;i++) {
                padding[i] = (float) p.getDouble(i);
            }
            width = (float) ad.getDouble("width");
            height = (float) ad.getDouble("height");
            if(ad.has("landscapeWidth")) landscapeWidth = ad.getInt("landscapeWidth");

            alignX = ad.getString("alignX");
            alignY = ad.getString("alignY");
            layoutDirection = ad.getString("layoutDirection");
            value = ad.getString("value");
            layoutType = ad.getString("layoutType");
            layoutWeight = ad.getInt("layoutWeight");

            // layouts is required: a missing key throws here, before any child is parsed, and
            // marks the node invalid.
            JSONArray layoutArray = ad.getJSONArray("layouts");
            if(ad.has("onAction")) {
                // A malformed onAction is swallowed by this inner catch, so it keeps the default
                // empty Action and does not invalidate the node.
                try {
                    onAction = new Action(ad.getJSONObject("onAction"));
                } catch (JSONException ignored) {}
            }

            layouts.clear();
            // Recurses into each child; the first invalid child makes this node invalid and
            // returns at once, leaving the children added so far in layouts.
            for(int i=0;i<layoutArray.length();i++) {
                AdData child = new AdData(layoutArray.getJSONObject(i));
                if(!child.isValid) {
                    isValid = false;
                    return;
                }
                layouts.add(child);
            }
            if(ad.has("videoSettings")) {
                videoSettings = new MediaInfo(ad.getJSONObject("videoSettings"));
            }
            if(ad.has("styles")) {
                styles = new TextStyle(ad.getJSONObject("styles"));
            }
            // Runs whether or not styles was present, so the default TextStyle's isValid also
            // decides this node's validity.
            if(!styles.isValid) {
                isValid = false;
                return;
            }
            if(ad.has("carouselSettings")){
                carouselSettings = new CarouselConfig(ad.getJSONObject("carouselSettings"));
            }
            if(ad.has("gridSettings")){
                gridSettings = new GridConfig(ad.getJSONObject("gridSettings"));
            }
            if(ad.has("floaterSettings")){
                floaterSettings = new ControlRepository(ad.getJSONObject("floaterSettings"));
            }
            if(ad.has("rewardSettings")){
                rewardSettings = new RewardInfo(ad.getJSONObject("rewardSettings"));
            }

            if(ad.has("distribution")){
                distribution = ad.getString("distribution");
            }
            // An explicit JSON null for lottieSettings is treated like an absent key and keeps the
            // default.
            if(ad.has("lottieSettings") && !ad.isNull("lottieSettings")) {
                lottieSettings = new LottieSettings(ad.getJSONObject("lottieSettings"));
            }
            preloadWebview = ad.optBoolean("preloadWebview", false);
            isValid = true;
        } catch (JSONException e) {
            isValid = false;
            e.printStackTrace();
        }
    }
}
