/*
 * Holds four groups of integer identifiers in public static fields that are not final, so any
 * class can reassign one at run time, every later read sees the new value, and no synchronization
 * guards the writes. The groups occupy disjoint numeric ranges, from the lowest: lower, upper,
 * lower alternate, upper alternate, so no value repeats across the file. Within each group the
 * numbers rise with the letter in the field name.
 */
package app.callbacks;

public final class ViewIds {
    /**
     * Upper group, A through Z, holds 26 values from 2131362239 to 2131362317. The steps are
     * uneven: S is 2131362271 and T jumps to 2131362302, so a value cannot be derived from its
     * letter by adding an offset.
     */
    public static int viewIdUpperA = 2131362239;
    public static int viewIdUpperB = 2131362253;
    public static int viewIdUpperC = 2131362254;
    public static int viewIdUpperD = 2131362255;
    public static int viewIdUpperE = 2131362256;
    public static int viewIdUpperF = 2131362257;
    public static int viewIdUpperG = 2131362258;
    public static int viewIdUpperH = 2131362259;
    public static int viewIdUpperI = 2131362260;
    public static int viewIdUpperJ = 2131362262;
    public static int viewIdUpperK = 2131362263;
    public static int viewIdUpperL = 2131362264;
    public static int viewIdUpperM = 2131362265;
    public static int viewIdUpperN = 2131362266;
    public static int viewIdUpperO = 2131362267;
    public static int viewIdUpperP = 2131362268;
    public static int viewIdUpperQ = 2131362269;
    public static int viewIdUpperR = 2131362270;
    public static int viewIdUpperS = 2131362271;
    public static int viewIdUpperT = 2131362302;
    public static int viewIdUpperU = 2131362305;
    public static int viewIdUpperV = 2131362310;
    public static int viewIdUpperW = 2131362311;
    public static int viewIdUpperX = 2131362312;
    public static int viewIdUpperY = 2131362316;
    public static int viewIdUpperZ = 2131362317;

    /**
     * Lower group, 26 values from 2131361907 to 2131362229, all below the upper group's first
     * value of 2131362239. Runs such as E through L are consecutive (2131362037 to 2131362044),
     * but gaps elsewhere break any offset arithmetic.
     */
    public static int viewIdLowerA = 2131361907;
    public static int viewIdLowerB = 2131361917;
    public static int viewIdLowerC = 2131361979;
    public static int viewIdLowerD = 2131362003;
    public static int viewIdLowerE = 2131362037;
    public static int viewIdLowerF = 2131362038;
    public static int viewIdLowerG = 2131362039;
    public static int viewIdLowerH = 2131362040;
    public static int viewIdLowerI = 2131362041;
    public static int viewIdLowerJ = 2131362042;
    public static int viewIdLowerK = 2131362043;
    public static int viewIdLowerL = 2131362044;
    public static int viewIdLowerM = 2131362050;
    public static int viewIdLowerN = 2131362051;
    public static int viewIdLowerO = 2131362052;
    public static int viewIdLowerP = 2131362053;
    public static int viewIdLowerQ = 2131362220;
    public static int viewIdLowerR = 2131362221;
    public static int viewIdLowerS = 2131362222;
    public static int viewIdLowerT = 2131362223;
    public static int viewIdLowerU = 2131362224;
    public static int viewIdLowerV = 2131362225;
    public static int viewIdLowerW = 2131362226;
    public static int viewIdLowerX = 2131362227;
    public static int viewIdLowerY = 2131362228;
    public static int viewIdLowerZ = 2131362229;

    /**
     * Upper alternate group covers only A through K, 11 fields from 2131362683 to 2131362882, and
     * sits above every other group.
     */
    public static int viewIdUpperAAlt = 2131362683;
    public static int viewIdUpperBAlt = 2131362684;
    public static int viewIdUpperCAlt = 2131362685;
    public static int viewIdUpperDAlt = 2131362692;
    public static int viewIdUpperEAlt = 2131362717;
    public static int viewIdUpperFAlt = 2131362718;
    public static int viewIdUpperGAlt = 2131362760;
    public static int viewIdUpperHAlt = 2131362819;
    public static int viewIdUpperIAlt = 2131362827;
    public static int viewIdUpperJAlt = 2131362879;
    public static int viewIdUpperKAlt = 2131362882;

    /**
     * Lower alternate group, 26 values, starts at 2131362318, one past the upper group's Z value
     * of 2131362317. It ends at 2131362606, below the upper alternate group's first value.
     */
    public static int viewIdLowerAAlt = 2131362318;
    public static int viewIdLowerBAlt = 2131362319;
    public static int viewIdLowerCAlt = 2131362320;
    public static int viewIdLowerDAlt = 2131362321;
    public static int viewIdLowerEAlt = 2131362322;
    public static int viewIdLowerFAlt = 2131362323;
    public static int viewIdLowerGAlt = 2131362324;
    public static int viewIdLowerHAlt = 2131362325;
    public static int viewIdLowerIAlt = 2131362334;
    public static int viewIdLowerJAlt = 2131362335;
    public static int viewIdLowerKAlt = 2131362336;
    public static int viewIdLowerLAlt = 2131362337;
    public static int viewIdLowerMAlt = 2131362338;
    public static int viewIdLowerNAlt = 2131362339;
    public static int viewIdLowerOAlt = 2131362340;
    public static int viewIdLowerPAlt = 2131362341;
    public static int viewIdLowerQAlt = 2131362413;
    public static int viewIdLowerRAlt = 2131362414;
    public static int viewIdLowerSAlt = 2131362415;
    public static int viewIdLowerTAlt = 2131362416;
    public static int viewIdLowerUAlt = 2131362464;
    public static int viewIdLowerVAlt = 2131362465;
    public static int viewIdLowerWAlt = 2131362467;
    public static int viewIdLowerXAlt = 2131362468;
    public static int viewIdLowerYAlt = 2131362526;
    public static int viewIdLowerZAlt = 2131362606;
}
