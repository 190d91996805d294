/*
 * A single mutable static integer field holding a string resource identifier.
 */
package app.res;

public final class StringIds {
    public static int titleStringId = 2131886361;
}
