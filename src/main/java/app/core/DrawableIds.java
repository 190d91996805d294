/*
 * Holds integer drawable ids in static fields: seventeen lettered fields carry the numbers, and
 * thirteen named aliases copy the first thirteen of them.
 */
package app.core;

public final class DrawableIds {
    /**
     * None of these is final, so any code can reassign them; the aliases take a copy at class
     * initialization and won't follow a later change.
     */
    public static int drawableIdA = 2131231718;
    public static int drawableIdB = 2131231926;
    public static int drawableIdC = 2131231930;
    public static int drawableIdD = 2131231931;
    public static int drawableIdE = 2131231932;
    public static int drawableIdF = 2131231933;
    public static int drawableIdG = 2131231937;
    public static int drawableIdH = 2131231938;
    public static int drawableIdI = 2131231940;
    public static int drawableIdJ = 2131231941;
    public static int drawableIdK = 2131231943;
    public static int drawableIdL = 2131231944;
    public static int drawableIdM = 2131231945;
    /**
     * drawableIdN through drawableIdQ have no named alias below.
     */
    public static int drawableIdN = 2131231946;
    public static int drawableIdO = 2131231947;
    public static int drawableIdP = 2131231948;
    public static int drawableIdQ = 2131231952;

    /** The SDK's drawables, named in the order of their values. */
    public static int buttonBackground = drawableIdA;
    /**
     * Each alias must come after the lettered field it reads, since static initializers run in
     * textual order and Java rejects a forward read by simple name.
     */
    public static int closeIcon = drawableIdB;
    public static int inputBackground = drawableIdC;
    public static int optionFirst = drawableIdD;
    public static int optionFirstSelected = drawableIdE;
    public static int optionLast = drawableIdF;
    public static int optionLastSelected = drawableIdG;
    public static int optionMiddle = drawableIdH;
    public static int optionMiddleSelected = drawableIdI;
    public static int optionsBackground = drawableIdJ;
    public static int roundedBackground = drawableIdK;
    public static int skipIcon = drawableIdL;
    public static int thankYouIcon = drawableIdM;
}
