/*
 * Holds two integer layout ids in non-final static fields, so any code can reassign them.
 */
package app.core;

public final class LayoutIdsA {
    public static int layoutIdA = 2131427385;
    public static int layoutIdB = 2131427386;
}
