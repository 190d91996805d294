/*
 * A single mutable static integer field holding a layout resource identifier.
 */
package app.res;

public final class LayoutIds {
    public static int layoutId = 2130968759;
}
