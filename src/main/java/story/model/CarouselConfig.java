/*
 * Holds carousel page-indicator and auto-scroll settings. The no-arg constructor keeps the field
 * defaults, and the JSON constructor overrides only the keys present.
 */
package story.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselConfig {
    /**
     * Active and inactive indicator sizes; the selected indicator defaults to twice the size of
     * the others.
     */
    public int activeSize = 16;
    public int inactiveSize = 8;
    public String activeColor = "#000000";
    public String inactiveColor = "#E2E2E2";
    public int indicatorSpacing = 12; // Spacing between items
    public int selectedIndex = 0; // Current selected item index
    public int indicatorTopMargin = 4;
    public int indicatorBottomMargin = 4;

    /**
     * Boxed Booleans, so callers that unbox them rely on these non-null defaults.
     */
    public Boolean autoScroll = false;
    public int autoScrollDelay = 2000; // Delay in milliseconds
    public Boolean showIndicators = true;

    public CarouselConfig() {
        // Default constructor with initial values
    }

    /**
     * Keys are checked in a fixed order; a present key with the wrong type throws and ends parsing
     * at that key.
     */
    public CarouselConfig(JSONObject configData) {
        try {
            if(configData.has("activeSize")) activeSize = configData.getInt("activeSize");
            if(configData.has("inactiveSize")) inactiveSize = configData.getInt("inactiveSize");
            if(configData.has("indicatorSpacing")) indicatorSpacing = configData.getInt("indicatorSpacing");
            if(configData.has("activeColor")) activeColor = configData.getString("activeColor");
            if(configData.has("inactiveColor")) inactiveColor = configData.getString("inactiveColor");
            if(configData.has("selectedIndex")) selectedIndex = configData.getInt("selectedIndex");
            if(configData.has("indicatorTopMargin")) indicatorTopMargin = configData.getInt("indicatorTopMargin");
            if(configData.has("indicatorBottomMargin")) indicatorBottomMargin = configData.getInt("indicatorBottomMargin");
            if(configData.has("autoScroll")) autoScroll = configData.getBoolean("autoScroll");
            // Read as a whole number of milliseconds; the 2000 default is kept when the key is
            // absent.
            if(configData.has("autoScrollDelay")) autoScrollDelay = configData.getInt("autoScrollDelay");
            if(configData.has("showIndicators")) showIndicators = configData.getBoolean("showIndicators");

        } catch (JSONException e) {
            // Fields not yet parsed keep their defaults
        }
    }
}
