/*
 * Holds one integer theme attribute id in a non-final static field.
 */
package app.res.ids;

public final class ThemeAttrIdsB {
    public static int themeAttrId = 2131165307;
}
