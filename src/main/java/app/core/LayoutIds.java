/*
 * Holds integer layout ids in static fields: nineteen lettered fields carry the numbers, and
 * twelve named aliases copy the first twelve.
 */
package app.core;

public final class LayoutIds {
    /**
     * Not final, so any code can change them; an alias keeps the value it copied at class
     * initialization.
     */
    public static int layoutIdA = 2131558430;
    public static int layoutIdB = 2131558657;
    public static int layoutIdC = 2131558658;
    public static int layoutIdD = 2131558659;
    public static int layoutIdE = 2131558660;
    public static int layoutIdF = 2131558661;
    public static int layoutIdG = 2131558662;
    public static int layoutIdH = 2131558663;
    public static int layoutIdI = 2131558664;
    public static int layoutIdJ = 2131558669;
    public static int layoutIdK = 2131558670;
    public static int layoutIdL = 2131558671;
    /**
     * layoutIdM through layoutIdS have no named alias below.
     */
    public static int layoutIdM = 2131558672;
    public static int layoutIdN = 2131558673;
    public static int layoutIdO = 2131558674;
    public static int layoutIdP = 2131558675;
    public static int layoutIdQ = 2131558676;
    public static int layoutIdR = 2131558677;
    public static int layoutIdS = 2131558678;

    /** The SDK's layouts, named in the order of their values. */
    public static int dialogLayout = layoutIdA;
    /**
     * Declared after the lettered fields they read, as static initialization runs top to bottom.
     */
    public static int floatingDialog = layoutIdB;
    public static int imageSlide = layoutIdC;
    public static int mcqSingleChoiceLayout = layoutIdD;
    public static int promptQuestionLayout = layoutIdE;
    public static int questionStep = layoutIdF;
    public static int storyDialog = layoutIdG;
    public static int surveyBottomSheet = layoutIdH;
    public static int surveyRatingLayout = layoutIdI;
    public static int textQuestionLayout = layoutIdJ;
    public static int thankYouView = layoutIdK;
    public static int videoSlide = layoutIdL;
}
