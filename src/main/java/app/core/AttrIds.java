/*
 * Holds one public, mutable static int named as an attribute resource identifier.
 */
package app.core;

public final class AttrIds {
    public static int resourceId = 2130772014;
}
