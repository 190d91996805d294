/*
 * Holds survey styling as static, process-wide state: four-value margin and padding arrays, hex
 * color strings and TextStyle objects that parseStyles fills from a JSON theme. The constructor
 * seeds the four study text styles with a corner radius of 8 when none exist yet. Static helpers
 * turn color strings into ints and load drawable resources to tint, stroke, fill or round them;
 * most fall back to a blank GradientDrawable when the resource is missing. Because every field is
 * static, each parseStyles call overwrites values seen by all callers.
 */
package app.story;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ViewIds;

import app.player.StoryUtils;

import story.model.TextStyle;

import resources.DrawableResources;

public class SurveyStyle {
  /**
   * parseStyles overwrites these arrays index by index, so a shorter JSON array keeps the
   * remaining defaults, while one with more than four entries throws and aborts the rest of that
   * parse.
   */
  public static float[] buttonMargin = new float[] {20, 0, 0, 0};
  public static float[] buttonPadding = new float[] {10, 25, 10, 25};
  public static float[] optionMargin = new float[] {12, 0, 0, 0};
  public static float[] optionPadding = new float[] {6, 0, 6, 6};
  public static float[] titleMargin = new float[] {0, 0, 0, 0};
  public static float[] descriptionMargin = new float[] {5, 0, 8, 0};
  public static float[] progressMargin = new float[] {20, 60, 10, 60};
  public static float[] backgroundPadding = new float[] {24, 20, 20, 20};
  public static float[] contentMargin = new float[] {0, 0, 20, 0};
  public static float[] closeButtonMargin = new float[] {4, 4, 0, 0};
  /**
   * Both are reset to 0 by every parseStyles call that lacks the key, the seeding call from the
   * constructor included.
   */
  public static int backgroundRadius;
  public static int buttonWidth;
  public static TextStyle studyTitleStyle;
  public static TextStyle studyDescriptionStyle;
  public static TextStyle studyOptionStyle;
  public static TextStyle studyButtonStyle;
  /**
   * These color fields only ever receive values that passed isHexColor and stay null until a theme
   * sets them; parseColor substitutes a resource color for null.
   */
  public static String optionBackgroundColor;
  public static String backgroundColor;
  public static String titleColor;
  public static String descriptionColor;
  public static String optionTextColor;
  public static String optionBorderColor;
  public static String buttonBackgroundColor;
  public static String buttonTextColor;
  public static String disabledButtonBackgroundColor;
  public static String disabledButtonTextColor;
  public static String asteriskColor;

  /**
   * Made once by InsightsManager: gives the study text styles their plain defaults, so question
   * views can style text before any theme is parsed.
   */
  public SurveyStyle() {
    // Only the first construction seeds defaults; later ones leave any parsed theme styles in
    // place.
    if (studyTitleStyle == null) {
      try {
        // Because the seeding JSON carries no color keys, this call sets only the four text styles
        // and resets backgroundRadius and buttonWidth to 0.
        JSONObject plain = new JSONObject().put("cornerRadius", 8);
        parseStyles(new JSONObject().put("studyTitleStyle", plain).put("studyDescriptionStyle", plain)
            .put("studyOptionStyle", plain).put("studyButtonStyle", plain));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Set from the "progressValue" and "progressBackground" theme keys; a non-null
   * progressBackgroundColor also switches the tint mode in tintProgressBackground.
   */
  public static String progressValueColor;
  public static String progressBackgroundColor;

  /**
   * A null color is replaced by the resource color formatted as eight hex digits with alpha, e.g.
   * 0xFF112233 becomes "#ff112233", which Color.parseColor reads back; a non-null string goes
   * straight to Color.parseColor and throws IllegalArgumentException if unparseable.
   */
  public static int parseColor(Context context, String color, int defaultColorResId) {
    if (color == null) {
      color = String.format("#%08x", ContextCompat.getColor(context, defaultColorResId));
    }
    return Color.parseColor(color);
  }

  public static Drawable getTintedDrawable(Context context, int drawableResId, int color) {
    Drawable drawable = DrawableResources.getDrawable(context, drawableResId);
    if (drawable != null) {
      // The tint is set on the wrapper returned by DrawableCompat.wrap, while the drawable passed
      // to it is what gets returned.
      DrawableCompat.setTint(DrawableCompat.wrap(drawable), color);
      return drawable;
    }
    return new GradientDrawable();
  }

  public static Drawable getStrokedDrawable(Context context, int drawableResId, int strokeColor, int strokeWidthDp) {
    Drawable drawable = DrawableResources.getDrawable(context, drawableResId);
    // Converts dp to pixels by display density and truncates, e.g. 2 dp at density 2.75 gives 5.5,
    // stored as 5.
    int strokeWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp, context.getResources().getDisplayMetrics());
    if (drawable != null) {
      // The cast requires the resource to be a shape GradientDrawable; any other drawable type
      // throws ClassCastException.
      GradientDrawable gradientDrawable = (GradientDrawable) drawable;
      gradientDrawable.setStroke(strokeWidthPx, strokeColor);
      return gradientDrawable;
    }
    return new GradientDrawable();
  }


  public static Drawable getBorderedDrawable(Context context, int drawableResId, int strokeColor, int strokeWidthDp,
                                             int fillColor) {
    // A null corner radius leaves whatever radius the resource defines.
    return getRoundedBorderedDrawable(context, drawableResId, strokeColor, strokeWidthDp, fillColor, null);
  }

  public static Drawable getRoundedStrokedDrawable(Context context, int drawableResId, int cornerRadius,
                                                   int fillColor, int strokeWidth,
                                                   int strokeColor) {
    Drawable drawable = DrawableResources.getDrawable(context, drawableResId);
    // newDrawable().mutate() makes an independent copy, so setting color, radius and stroke here
    // does not change other drawables built from the same resource.
    if (drawable != null) drawable = drawable.getConstantState().newDrawable().mutate();
    Drawable drawableFinal = new GradientDrawable();
    // Both cornerRadius and strokeWidth go through StoryUtils.dpToPx and are truncated to int
    // before use.
    int cornerRadiusPx = (int) StoryUtils.dpToPx(cornerRadius);
    if (drawable != null) {
      GradientDrawable gradientDrawable = ((GradientDrawable) drawable);
      gradientDrawable.setColor(fillColor);
      gradientDrawable.setCornerRadius(cornerRadiusPx);
      gradientDrawable.setStroke((int) StoryUtils.dpToPx(strokeWidth), strokeColor);
      drawableFinal = gradientDrawable;
    }

    return drawableFinal;


  }

  public static Drawable getRoundedBorderedDrawable(Context context, int drawableResId, int strokeColor,
                                                    int strokeWidthDp, int fillColor, Integer cornerRadius) {
    Drawable finalDrawable;
    Drawable drawable = DrawableResources.getDrawable(context, drawableResId);
    // The stroke width is converted from dp to pixels by display density and truncated.
    int strokeWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp, context.getResources().getDisplayMetrics());
    if (drawable != null) {
      GradientDrawable gradientDrawable = (GradientDrawable) drawable;
      gradientDrawable.setStroke(strokeWidthPx, strokeColor);
      gradientDrawable.setColor(fillColor);
      finalDrawable = gradientDrawable;
    } else {
      finalDrawable = new GradientDrawable();
    }
    // The radius is applied even to the blank fallback, which then has rounded corners but no
    // stroke or fill.
    if (cornerRadius != null) {

      ((GradientDrawable) finalDrawable).setCornerRadius(StoryUtils.dpToPx(cornerRadius));

    }
    return finalDrawable;
  }

  public static Drawable getCornerDrawable(Context context, int drawableResId, Integer cornerRadius) {

    Drawable finalDrawable = DrawableResources.getDrawable(context, drawableResId);
    if (finalDrawable != null) {
      // The cast only checks the type; a non-GradientDrawable resource throws ClassCastException
      // here.
      finalDrawable = (GradientDrawable) finalDrawable;
    } else {
      finalDrawable = new GradientDrawable();
    }
    if (cornerRadius != null) {
      ((GradientDrawable) finalDrawable).setCornerRadius(StoryUtils.dpToPx(cornerRadius));
    }
    return finalDrawable;
  }

  public static void tintCheckBox(CheckBox checkBox, int color) {
    // The same color is used for unchecked and checked states, so the box keeps one color when
    // toggled.
    ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            },
            new int[]{
                    color,
                    color
            }
    );
    CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
  }

  public static void tintProgressBackground(ProgressBar progressBar, int color) {
    progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(color));
    if (progressBackgroundColor != null) {
      // With SRC the tint color is drawn in place of the track's own pixels; this only happens
      // when the theme has set progressBackgroundColor.
      progressBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC);
    }
  }

  /**
   * Accepts only "#" followed by exactly 6 or 8 hex digits, so forms like "#fff" or color names
   * are rejected even where Color.parseColor would take them.
   */
  public static boolean isHexColor(String colorStr) {
    if (colorStr == null) {
      return false;
    }
    String regex = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$";
    Pattern pattern = Pattern.compile(regex);
    return pattern.matcher(colorStr).matches();
  }

  /**
   * An 8-digit color yields its leading byte as alpha, e.g. "#80112233" gives 0x80 = 128; a
   * 6-digit color is opaque (255); an invalid string gives 0.
   */
  public static int getHexAlpha(String colorStr) {
    if (!isHexColor(colorStr)) {
      return 0;
    }
    if (colorStr.length() == 9) {
      String alphaStr = colorStr.substring(1, 3);
      return Integer.parseInt(alphaStr, 16);
    }
    return 255;
  }

  public static Drawable getLayeredCheckDrawable(Context context, int drawableResId, int checkBoxColor) {

    // The resource must be a LayerDrawable whose layers carry the ViewIds.tintedLayer and
    // ViewIds.strokedLayer ids; both layers are changed only when both are found.
    LayerDrawable checkboxLayer = (LayerDrawable) DrawableResources.getDrawable(context, drawableResId);
    Drawable tintedLayer = checkboxLayer.findDrawableByLayerId(ViewIds.tintedLayer);
    Drawable strokedLayer = checkboxLayer.findDrawableByLayerId(ViewIds.strokedLayer);
    if (tintedLayer != null && strokedLayer != null) {
      // SRC_IN keeps the layer's own alpha shape and replaces its color; the stroke set next is 2
      // raw pixels wide, not dp.
      tintedLayer.setColorFilter(checkBoxColor, PorterDuff.Mode.SRC_IN);
      ((GradientDrawable) strokedLayer).setStroke(2, checkBoxColor);
    }

    return checkboxLayer;
  }

  public static void tintProgress(ProgressBar progressBar, int color) {
    progressBar.setProgressTintList(ColorStateList.valueOf(color));
  }

  /**
   * Runs in two passes over the same theme object: the first stores recognised color keys, the
   * second reads text styles, sizes and margin arrays.
   */
  public void parseStyles(JSONObject stylesJson) {
    Iterator<String> keys = stylesJson.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      try {
        // Keys whose value is not a 6- or 8-digit hex color, or whose name matches no case, are
        // ignored; a key that fails here is logged and the loop continues.
        String value = stylesJson.getString(key);
        if (isHexColor(value)) {
          switch (key) {
            case "background":
              backgroundColor = value;
              break;
            case "title":
              titleColor = (value);
              break;
            case "description":
              descriptionColor = (value);
              break;
            case "optionText":
              optionTextColor = (value);
              break;
            case "optionBorder":
              optionBorderColor = (value);
              break;
            case "buttonBackground":
              buttonBackgroundColor = (value);
              break;
            case "buttonText":
              buttonTextColor = (value);
              break;
            case "progressValue":
              progressValueColor = (value);
              break;
            case "progressBackground":
              progressBackgroundColor = (value);
              break;
            case "optionBackground":
              optionBackgroundColor = (value);
              break;
            case "asteriskColor":
              asteriskColor = (value);
              break;
            case "disabledButtonBackground":
              disabledButtonBackgroundColor = (value);
              break;
            case "disabledButtonText":
              disabledButtonTextColor = (value);
              break;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // Everything below shares one try block, so the first failure, such as a style that is not a
    // JSON object or an overlong margin array, skips every later setting.
    try {
      if (stylesJson.has("studyTitleStyle")) {
        studyTitleStyle = new TextStyle(stylesJson.getJSONObject("studyTitleStyle"));
      }
      if (stylesJson.has("studyDescriptionStyle")) {
        studyDescriptionStyle = new TextStyle(stylesJson.getJSONObject("studyDescriptionStyle"));
      }
      if (stylesJson.has("studyOptionStyle")) {
        studyOptionStyle = new TextStyle(stylesJson.getJSONObject("studyOptionStyle"));
      }
      // An option style with no background or text color inherits the parsed optionBackground and
      // optionText colors, which may still be null; this applies even when this call did not
      // replace studyOptionStyle.
      if (studyOptionStyle != null && TextUtils.isEmpty(studyOptionStyle.backgroundColor)) {
        studyOptionStyle.backgroundColor = optionBackgroundColor;
      }
      if (studyOptionStyle != null && TextUtils.isEmpty(studyOptionStyle.textColor)) {
        studyOptionStyle.textColor = optionTextColor;
      }
      if (stylesJson.has("studyButtonStyle")) {
        studyButtonStyle = new TextStyle(stylesJson.getJSONObject("studyButtonStyle"));
      }
      // Unlike the margin arrays, these two fall back to 0 whenever the key is absent, dropping
      // earlier values.
      backgroundRadius = stylesJson.optInt("backgroundRadius", 0);
      buttonWidth = stylesJson.optInt("buttonWidth", 0);
      if (stylesJson.has("buttonMargin")) {

        JSONArray buttonMarginJson = stylesJson.getJSONArray("buttonMargin");
        for (int i = 0; i < buttonMarginJson.length(); i++) {
          // For example [16, 8] overwrites only indices 0 and 1; getDouble throws on a non-numeric
          // entry.
          buttonMargin[i] = (float) buttonMarginJson.getDouble(i);
        }
      }
      if (stylesJson.has("buttonPadding")) {

        JSONArray buttonPaddingJson = stylesJson.getJSONArray("buttonPadding");
        for (int i = 0; i < buttonPaddingJson.length(); i++) {
          buttonPadding[i] = (float) buttonPaddingJson.getDouble(i);
        }
      }
      if (stylesJson.has("optionMargin")) {

        JSONArray optionMarginJson = stylesJson.getJSONArray("optionMargin");
        for (int i = 0; i < optionMarginJson.length(); i++) {
          optionMargin[i] = (float) optionMarginJson.getDouble(i);
        }
      }
      if (stylesJson.has("optionPadding")) {

        JSONArray optionPaddingJson = stylesJson.getJSONArray("optionPadding");
        for (int i = 0; i < optionPaddingJson.length(); i++) {
          optionPadding[i] = (float) optionPaddingJson.getDouble(i);
        }
      }
      if (stylesJson.has("descriptionMargin")) {

        JSONArray descriptionMarginJson = stylesJson.getJSONArray("descriptionMargin");
        for (int i = 0; i < descriptionMarginJson.length(); i++) {
          descriptionMargin[i] = (float) descriptionMarginJson.getDouble(i);
        }
      }
      if (stylesJson.has("titleMargin")) {

        JSONArray titleMarginJson = stylesJson.getJSONArray("titleMargin");
        for (int i = 0; i < titleMarginJson.length(); i++) {
          titleMargin[i] = (float) titleMarginJson.getDouble(i);
        }
      }
      if (stylesJson.has("progressMargin")) {

        JSONArray progressMarginJson = stylesJson.getJSONArray("progressMargin");
        for (int i = 0; i < progressMarginJson.length(); i++) {
          progressMargin[i] = (float) progressMarginJson.getDouble(i);
        }
      }
      if (stylesJson.has("backgroundPadding")) {

        JSONArray backgroundPaddingJson = stylesJson.getJSONArray("backgroundPadding");
        for (int i = 0; i < backgroundPaddingJson.length(); i++) {
          backgroundPadding[i] = (float) backgroundPaddingJson.getDouble(i);
        }
      }
      if (stylesJson.has("contentMargin")) {

        JSONArray contentMarginJson = stylesJson.getJSONArray("contentMargin");
        for (int i = 0; i < contentMarginJson.length(); i++) {
          contentMargin[i] = (float) contentMarginJson.getDouble(i);
        }
      }
      if (stylesJson.has("closeButtonMargin")) {

        JSONArray closeButtonMarginJson = stylesJson.getJSONArray("closeButtonMargin");
        for (int i = 0; i < closeButtonMarginJson.length(); i++) {
          closeButtonMargin[i] = (float) closeButtonMarginJson.getDouble(i);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }


  }
}
