/*
 * Starts enabled and unlocked, with no close button and a 24 by 24 icon. The JSON constructor
 * replaces only the keys present and casts the icon sizes from double to float.
 */
package story.model;

import org.json.JSONObject;

/** Floater settings ("floaterSettings") of a layout. */
public class ControlRepository {
    public boolean enabled = true;
    public boolean locked = false;
    public boolean showCloseButton = false;
    public String closeIconUrl = "";
    public float closeIconWidth = 24;
    public float closeIconHeight = 24;

    public ControlRepository() {}

    public ControlRepository(JSONObject f) {
        enabled = f.optBoolean("enabled", enabled);
        locked = f.optBoolean("locked", locked);
        showCloseButton = f.optBoolean("showCloseButton", showCloseButton);
        closeIconUrl = f.optString("closeIconUrl", closeIconUrl);
        closeIconWidth = (float) f.optDouble("closeIconWidth", closeIconWidth);
        closeIconHeight = (float) f.optDouble("closeIconHeight", closeIconHeight);
    }
}
