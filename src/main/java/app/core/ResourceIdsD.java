/*
 * Holds four integer resource ids in non-final static fields; the values aren't consecutive, with
 * a gap after resourceIdC.
 */
package app.core;

public final class ResourceIdsD {
    public static int resourceIdA = 2131165861;
    public static int resourceIdB = 2131165862;
    public static int resourceIdC = 2131165863;
    public static int resourceIdD = 2131165866;
}
