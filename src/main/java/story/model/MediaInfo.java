/*
 * Holds video playback settings read from JSON: autoplay, looping, mute, button images,
 * picture-in-picture sizes, loader, margin and frame images. static helpers choose between an HLS
 * stream and a plain address and classify URLs. Both constructors set the same defaults, and the
 * JSON one then overrides them.
 */
package story.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfo {
    public Boolean autoplay;
    public Boolean repeat;
    public String playButtonUrl;
    public String pauseButtonUrl;
    public String muteUrl;
    public String unmuteUrl;
    public Boolean defaultMute;
    public Boolean showMuteButton;
    public String hlsUrl;
    public Boolean isBackground;
    public String minimizeUrl;
    public String expandUrl;
    public String closeButtonUrl;
    public int pipWidth;
    public int minPipIconSize;
    public int maxPipIconSize;
    public int pipIconMargin;
    public int loaderSize;
    public Boolean showLoader;
    public int leftOffset;
    public int topOffset;
    public String loadingLottie;
    /**
     * Null after the no-arg constructor; only the JSON constructor assigns it.
     */
    public float[] margin;
    public String position;
    /** The video's own frame size, filled in by the preloader (0 until known), and whether reading it failed. */
    public int videoWidth;
    public int videoHeight;
    public boolean failed;
    public boolean showHeader;
    public boolean hidden;
    public boolean fullScreen;
    public String posterUrl = "";
    public String thumbnailUrl = "";
    public String startFrameUrl = "";
    public String endFrameUrl = "";

    /**
     * Sets every default except margin and the frame-size and flag fields, which keep their Java
     * defaults.
     */
    public MediaInfo() {
        autoplay = true;
        repeat = true;
        playButtonUrl = "";
        pauseButtonUrl = "";
        muteUrl = "";
        unmuteUrl = "";
        defaultMute = false;
        showMuteButton = true;
        hlsUrl = "";
        isBackground = false;
        minimizeUrl = "";
        expandUrl = "";
        closeButtonUrl = "";
        pipWidth = 200;
        minPipIconSize = 36;
        maxPipIconSize = 40;
        pipIconMargin = 10;
        loaderSize = 80;
        showLoader = true;
        leftOffset = 0;
        topOffset = 0;
        loadingLottie = "https://cdn.vendor.example/media/loading.lottie";
        position = "END";
    }

    /**
     * Prefers a non-empty hlsUrl on the node's video settings and otherwise falls back to the
     * node's value; with hlsUrl "" the value string is returned.
     */
    public static String getVideoUrl(AdData ad) {
        if (ad.videoSettings != null && !ad.videoSettings.hlsUrl.isEmpty()) {
            return ad.videoSettings.hlsUrl;
        } else {
            return ad.value;
        }
    }

    public static boolean isHls(String url) {
        // Suffix match only, so an address with a query string after .m3u8 is not treated as HLS.
        return url != null && url.endsWith(".m3u8");
    }

    /**
     * True for an http or https address; anything else is taken as a local file path.
     */
    public static boolean isUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Repeats the no-arg defaults so that fields not reached in the try block below keep them.
     */
    public MediaInfo(JSONObject data) {
        autoplay = true;
        repeat = true;
        playButtonUrl = "";
        pauseButtonUrl = "";
        muteUrl = "";
        unmuteUrl = "";
        defaultMute = false;
        showMuteButton = true;
        hlsUrl = "";
        isBackground = false;
        minimizeUrl = "";
        expandUrl = "";
        closeButtonUrl = "";
        pipWidth = 200;
        minPipIconSize = 36;
        maxPipIconSize = 40;
        pipIconMargin = 10;
        loaderSize = 80;
        showLoader = true;
        leftOffset = 0;
        topOffset = 0;
        loadingLottie = "https://cdn.vendor.example/media/loading.lottie";
        position = "END";
        // These optional reads sit outside the try, so they keep their values even when a later
        // required key is missing.
        showHeader = data.optBoolean("showHeader", false);
        hidden = data.optBoolean("hidden", false);
        fullScreen = data.optBoolean("fullScreen", false);
        posterUrl = data.optString("posterUrl", "");
        thumbnailUrl = data.optString("thumbnailUrl", "");
        startFrameUrl = data.optString("startFrameUrl", "");
        endFrameUrl = data.optString("endFrameUrl", "");
        try {
            // autoplay, repeat, playButtonUrl, pauseButtonUrl and defaultMute are required; a
            // missing one ends parsing and leaves later fields, margin included, at their defaults
            // or null.
            autoplay = data.getBoolean("autoplay");
            repeat = data.getBoolean("repeat");
            playButtonUrl = data.getString("playButtonUrl");
            pauseButtonUrl = data.getString("pauseButtonUrl");
            // Mute and unmute images fall back to the fixed default images instead of empty
            // strings.
            muteUrl = data.optString("muteUrl", "https://cdn.vendor.example/template-images/mute-button.png");
            unmuteUrl  = data.optString("unmuteUrl", "https://cdn.vendor.example/template-images/unmute-button.png");
            defaultMute = data.getBoolean("defaultMute");
            showMuteButton = data.optBoolean("showMuteButton", true);
            hlsUrl =  data.optString("hlsUrl", "");
            if(data.has("isBackground")) isBackground = data.getBoolean("isBackground");
            if(data.has("minimizeUrl")) minimizeUrl = data.getString("minimizeUrl");
            if(data.has("expandUrl")) expandUrl = data.getString("expandUrl");
            if(data.has("closeButtonUrl")) closeButtonUrl = data.getString("closeButtonUrl");
            if(data.has("pipWidth")) pipWidth = data.getInt("pipWidth");
            if(data.has("minPipIconSize")) minPipIconSize = data.getInt("minPipIconSize");
            if(data.has("maxPipIconSize")) maxPipIconSize = data.getInt("maxPipIconSize");
            if(data.has("pipIconMargin")) pipIconMargin = data.getInt("pipIconMargin");
            if(data.has("loadingLottie")) loadingLottie = data.getString("loadingLottie");
            if(data.has("loaderSize")) loaderSize = data.getInt("loaderSize");
            //default
            JSONArray m = data.optJSONArray("margin");
            // Default margin is {30, 15, 0, 0}; a shorter array overrides only its leading slots,
            // so [5] gives {5, 15, 0, 0}.
            margin = new float[] {30, 15, 0, 0};
            if (m != null) {
                for (int i = 0; i < m.length(); i++) {
                    margin[i] = (float) m.getDouble(i);
                }
            }
            // An explicit JSON null keeps the "END" default instead of becoming text.
            if(!data.isNull("position"))
            position = data.optString("position", "END");
        } catch (JSONException ignored) {}
    }
}
