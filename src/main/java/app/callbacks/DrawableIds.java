/*
 * Holds seven integer identifiers in public static fields that are not final, so any code may
 * reassign them at run time.
 */
package app.callbacks;

public final class DrawableIds {
    public static int drawableIdA = 2131231505;
    public static int drawableIdB = 2131231507;
    public static int drawableIdC = 2131231508;
    public static int drawableIdD = 2131231511;
    public static int drawableIdE = 2131231512;
    public static int drawableIdF = 2131231514;
    public static int drawableIdG = 2131231515;

}
