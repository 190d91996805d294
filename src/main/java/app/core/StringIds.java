/*
 * Holds twelve integer ids in non-final static fields plus nine aliases. The aliases skip
 * stringIdD, stringIdE and stringIdK, which are reachable only under their lettered names.
 */
package app.core;

public final class StringIds {
    public static int stringIdA = 2131886403;
    public static int stringIdB = 2131887303;
    public static int stringIdC = 2131887304;
    public static int stringIdD = 2131887305;
    public static int stringIdE = 2131887306;
    public static int stringIdF = 2131887307;
    public static int stringIdG = 2131887308;
    public static int stringIdH = 2131887309;
    public static int stringIdI = 2131887310;
    public static int stringIdJ = 2131887313;
    public static int stringIdK = 2131887314;
    public static int stringIdL = 2131887315;

    /** The themes and window animations, named in the order of their values. */
    public static int bottomSheetTheme = stringIdA;
    /**
     * Each alias is a copy taken at class initialization, so reassigning a lettered field later
     * leaves the alias unchanged.
     */
    public static int contentTheme = stringIdB;
    public static int dialogAnimation = stringIdC;
    public static int dialogTheme = stringIdF;
    public static int endWindowAnimation = stringIdG;
    public static int floatingDialogTheme = stringIdH;
    public static int startWindowAnimation = stringIdI;
    public static int storyDialogTheme = stringIdJ;
    public static int storyTheme = stringIdL;
}
