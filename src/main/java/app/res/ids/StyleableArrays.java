/*
 * Holds six int arrays and a counter in non-final static fields, so callers can replace an array
 * or change its elements. The arrays hold 5, 1, 7, 10, 12 and 2 values, each sorted in ascending
 * order.
 */
package app.res.ids;

public final class StyleableArrays {
    /**
     * A plain static int starting at 0, so increments from several threads aren't atomic.
     */
    public static int sharedCounter = 0;

    /**
     * Shares its first value, 16843173, with styleableG.
     */
    public static int[] styleableA = {
            16843173,
            16843551,
            16844359,
            2130968632,
            2130969224,
    };

    public static int[] styleableB = {
            2130969016,
    };

    public static int[] styleableD = {
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
            2130969117,
            2130969118,
    };

    public static int[] styleableE = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969110,
            2130969119,
            2130969120,
            2130969121,
            2130969902,
    };

    /**
     * The longest array, with twelve values in ascending order.
     */
    public static int[] styleableF = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
    };

    /**
     * Two values, in ascending order like the others.
     */
    public static int[] styleableG = {
            16843173,
            16844052,
    };
}
