/*
 * Holds one integer theme attribute id in a non-final static field.
 */
package app.res.ids;

public final class ThemeAttrIdsA {
    public static int themeAttrId = 2130969006;
}
