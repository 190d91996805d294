/*
 * Two mutable static integer fields holding drawable resource identifiers.
 */
package app.res;

public final class DrawableIds {
    public static int iconId = 2131099715;
    public static int iconSmallId = 2131099716;
}
