/*
 * Parses story slides from JSON, each with id, duration, type, background URL, optional HLS URL,
 * optional background colour and an overlay layout tree. parseSlides builds a list, and
 * getPlayableUrl chooses the address to play.
 */
package story.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Slide {
    public String slideId;
    public Integer duration;
    public String slideType;
    public AdData overlayLayout = new AdData();
    public String backgroundUrl;
    public String slideBackgroundColor;
    public String hlsUrl = "";

    /**
     * Keys are read in order, and the first missing one leaves later fields null and overlayLayout
     * at its empty default.
     */
    public Slide(JSONObject slide) {
        try {
            slideId = slide.getString("slideId");
            duration = slide.getInt("duration");
            slideType = slide.getString("slideType");
            backgroundUrl = slide.getString("backgroundUrl");
            hlsUrl = slide.optString("hlsUrl", "");
            overlayLayout = new AdData(slide.getJSONObject("overlayLayout"));
            if(slide.has("slideBackgroundColor")) {
                slideBackgroundColor = slide.getString("slideBackgroundColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every object element becomes a Slide even if half-parsed; only non-object elements are
     * skipped.
     */
    public static List<Slide> parseSlides(JSONArray arr) {
        List<Slide> slides = new ArrayList<>();
        for(int i=0;i<arr.length();i++) {
            try {
                slides.add(new Slide(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return slides;
    }

    /**
     * A VIDEO slide with hlsUrl "x.m3u8" returns that; any other type, or an empty hlsUrl, returns
     * backgroundUrl.
     */
    public String getPlayableUrl() {
        // Use HLS if slideType is "VIDEO" and hlsUrl is present
        if (slideType != null && slideType.equals("VIDEO") &&
                hlsUrl != null && !hlsUrl.isEmpty()) {
            return hlsUrl;
        }
        return backgroundUrl;
    }
}
