/*
 * Holds one public, mutable static int named as a layout identifier.
 */
package app.core;

public final class LayoutIds2 {
    public static int layoutId = 2130903044;
}
