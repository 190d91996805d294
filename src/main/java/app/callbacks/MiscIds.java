/*
 * Holds one integer identifier in a public static field that is not final.
 */
package app.callbacks;

public final class MiscIds {
    public static int miscId = 2131034115;
}
