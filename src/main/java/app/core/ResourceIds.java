package app.core;

/**
 * Values run consecutively except idN, which skips one value. All are mutable statics shared
 * across the process.
 */
public final class ResourceIds {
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
}
