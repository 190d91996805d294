package story.model;

/**
 * The font a text style asks for: a font URL to fetch or a family name.
 */
public class FontSpec {
    public final String fontName;

    public FontSpec(TextStyle style) {
        fontName = style == null || style.fontName == null ? "" : style.fontName;
    }

    public boolean hasFont() {
        return !fontName.isEmpty();
    }

    public boolean isValid() {
        return hasFont();
    }
}
