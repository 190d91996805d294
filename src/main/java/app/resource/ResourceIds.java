/*
 * Holds one mutable static integer view identifier.
 */
package app.resource;

public final class ResourceIds {
    public static int viewId = 0x7f0a044a;
}
