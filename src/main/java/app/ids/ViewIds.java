/*
 * Three mutable static integer fields holding view identifiers.
 */
package app.ids;

public final class ViewIds {
    public static int contentViewId = 2131362708;
    public static int dialogViewId = 2131362233;
    public static int footerViewId = 2131362892;
}
