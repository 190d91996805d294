/*
 * Builds a text style from JSON field by field. Numeric fields are read only when their key is
 * present, so null means the style left the value unset. Only the JSON constructor sets isValid,
 * so a style made with the no-argument constructor stays invalid. clone gives a copy with its own
 * decorations list.
 */
package story.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How a text or its box looks: colours, border, corners, size, spacing, lines, font and
 * decorations. Absent strings are empty; absent numbers are null, except maxLines and
 * cornerRadius (0).
 */
public class TextStyle implements Cloneable {
    public Boolean isValid = false;
    public String backgroundColor = "";
    public String backgroundType = "";
    public String backgroundUrl = "";
    public String borderColor = "";
    public Integer borderWidth;
    public Integer cornerRadius = 0;
    public boolean customButtonStyle;
    public List<String> decorations = new ArrayList<>();
    public String fontName = "";
    public Float letterSpacing;
    public int maxLines;
    public String prefix = "";
    public String scaleType = "";
    public String textColor = "";
    public Float textSize;
    public String selectedBorderColor;

    public TextStyle() {
    }

    public TextStyle(JSONObject s) {
        backgroundColor = s.optString("backgroundColor");
        backgroundType = s.optString("backgroundType");
        backgroundUrl = s.optString("backgroundUrl");
        borderColor = s.optString("borderColor");
        // Without the has() check an absent borderWidth would read as 0; with it, absent stays
        // null, while an absent cornerRadius keeps its default 0.
        if (s.has("borderWidth")) borderWidth = s.optInt("borderWidth");
        if (s.has("cornerRadius")) cornerRadius = s.optInt("cornerRadius");
        customButtonStyle = s.optBoolean("customButtonStyle");
        JSONArray d = s.optJSONArray("decorations");
        for (int i = 0; d != null && i < d.length(); i++) decorations.add(d.optString(i));
        fontName = s.optString("fontName");
        // A present but non-numeric letterSpacing reads as NaN through optDouble, not null.
        if (s.has("letterSpacing")) letterSpacing = (float) s.optDouble("letterSpacing");
        maxLines = s.optInt("maxLines");
        prefix = s.optString("prefix");
        scaleType = s.optString("scaleType");
        textColor = s.optString("textColor");
        if (s.has("textSize")) textSize = (float) s.optDouble("textSize");
        // This is null, not empty, when the key is absent, so callers can tell an unset selected
        // border from an empty one.
        selectedBorderColor = s.has("selectedBorderColor") ? s.optString("selectedBorderColor") : null;
        isValid = true;
    }

    public String getBackgroundUrl() {
        return backgroundUrl == null ? "" : backgroundUrl;
    }

    @Override
    public TextStyle clone() {
        try {
            TextStyle copy = (TextStyle) super.clone();
            // super.clone copies references, so without a fresh list the copy and the original
            // would share one decorations list.
            copy.decorations = new ArrayList<>(decorations);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
