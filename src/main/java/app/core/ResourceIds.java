/*
 * Holds mutable static int resource identifiers: fourteen base ids, then fifteen colour-named
 * fields. Fourteen of those fields copy a base id, and one has its own literal value.
 */
package app.core;

public final class ResourceIds {
    /**
     * The colour fields copy these values once, when the class initializes, so reassigning an id
     * field later leaves the colour fields unchanged.
     */
    public static int idA = 2131100432;
    public static int idB = 2131100433;
    public static int idC = 2131100434;
    public static int idD = 2131100435;
    public static int idE = 2131100436;
    public static int idF = 2131100437;
    public static int idG = 2131100438;
    public static int idH = 2131100439;
    public static int idI = 2131100440;
    public static int idJ = 2131100441;
    public static int idK = 2131100442;
    public static int idL = 2131100443;
    public static int idM = 2131100444;
    public static int idN = 2131100446;

    /** The survey colours, named in the order of their values; idN skips the one between. */
    public static int asteriskColor = idA;
    public static int buttonBackgroundColor = idB;
    public static int buttonTextColor = idC;
    public static int defaultBackgroundColor = idD;
    public static int defaultButtonBackgroundColor = idE;
    public static int defaultButtonTextColor = idF;
    public static int defaultDescriptionColor = idG;
    public static int defaultOptionBackgroundColor = idH;
    public static int defaultOptionBorderColor = idI;
    public static int defaultOptionTextColor = idJ;
    public static int defaultProgressBackgroundColor = idK;
    public static int defaultProgressValueColor = idL;
    public static int defaultTitleColor = idM;
    /**
     * The only colour field set from a literal rather than from one of the id fields.
     */
    public static int disabledButtonBackgroundColor = 2131100445;
    public static int disabledButtonTextColor = idN;
}
