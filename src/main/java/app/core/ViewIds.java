/*
 * Holds integer view ids in non-final static fields: forty-nine lettered fields carry the numbers
 * and forty-eight named aliases copy them, lower-case letters first and then upper-case.
 * viewIdUpperW is the only lettered field left without an alias.
 */
package app.core;

public final class ViewIds {
    /**
     * The upper-case fields are declared first but hold the larger values: viewIdUpperA
     * (2131362571) comes right after viewIdZ (2131362570), so in ascending order the lower-case
     * run comes first.
     */
    public static int viewIdUpperA = 2131362571;
    public static int viewIdUpperB = 2131362572;
    public static int viewIdUpperC = 2131362573;
    public static int viewIdUpperD = 2131362575;
    public static int viewIdUpperE = 2131362576;
    public static int viewIdUpperF = 2131362577;
    public static int viewIdUpperG = 2131362594;
    public static int viewIdUpperH = 2131362596;
    public static int viewIdUpperI = 2131362597;
    public static int viewIdUpperJ = 2131362598;
    public static int viewIdUpperK = 2131362599;
    public static int viewIdUpperL = 2131362602;
    public static int viewIdUpperM = 2131362743;
    public static int viewIdUpperN = 2131362744;
    public static int viewIdUpperO = 2131362745;
    public static int viewIdUpperP = 2131362746;
    public static int viewIdUpperQ = 2131362747;
    public static int viewIdUpperR = 2131362751;
    public static int viewIdUpperS = 2131362815;
    public static int viewIdUpperT = 2131362816;
    public static int viewIdUpperU = 2131362817;
    public static int viewIdUpperV = 2131362863;
    /**
     * No alias reads this field.
     */
    public static int viewIdUpperW = 2131362883;
    /**
     * The lower-case run ascends from here, from 2131361908 up to viewIdZ's 2131362570.
     */
    public static int viewIdA = 2131361908;
    public static int viewIdB = 2131361971;
    public static int viewIdC = 2131361990;
    public static int viewIdD = 2131362009;
    public static int viewIdE = 2131362072;
    public static int viewIdF = 2131362192;
    public static int viewIdG = 2131362203;
    public static int viewIdH = 2131362274;
    public static int viewIdI = 2131362332;
    public static int viewIdJ = 2131362360;
    public static int viewIdK = 2131362393;
    public static int viewIdL = 2131362421;
    public static int viewIdM = 2131362423;
    public static int viewIdN = 2131362424;
    public static int viewIdO = 2131362426;
    public static int viewIdP = 2131362428;
    public static int viewIdQ = 2131362434;
    public static int viewIdR = 2131362462;
    public static int viewIdS = 2131362540;
    public static int viewIdT = 2131362541;
    public static int viewIdU = 2131362542;
    public static int viewIdV = 2131362543;
    public static int viewIdW = 2131362544;
    public static int viewIdX = 2131362546;
    public static int viewIdY = 2131362569;
    public static int viewIdZ = 2131362570;

    /** The ids the SDK's views look up, named in the order of their values. */
    public static int animationContainer = viewIdA;
    /**
     * Each alias copies its value once at class initialization and has to be declared below the
     * field it reads; changing a lettered field later doesn't reach the alias.
     */
    public static int animationView = viewIdB;
    public static int closeButton = viewIdC;
    public static int contentContainer = viewIdD;
    public static int counterText = viewIdE;
    public static int description = viewIdF;
    public static int descriptionText = viewIdG;
    public static int floatingCloseButton = viewIdH;
    public static int floatingContent = viewIdI;
    public static int footerText = viewIdJ;
    public static int loadingAnimation = viewIdK;
    public static int lottieContainer = viewIdL;
    public static int lottieView = viewIdM;
    public static int maxLabel = viewIdN;
    public static int mcqSingleChoiceContainer = viewIdO;
    public static int mediaContainer = viewIdP;
    public static int minLabel = viewIdQ;
    public static int optionsContainer = viewIdR;
    public static int optionsLayout = viewIdS;
    public static int overlayContainer = viewIdT;
    public static int progressBar = viewIdU;
    public static int progressContainer = viewIdV;
    public static int promptContainer = viewIdW;
    public static int questionContainer = viewIdX;
    public static int questionDescription = viewIdY;
    public static int questionImage = viewIdZ;
    /**
     * From here the aliases move to the upper-case fields, continuing the ascending run from
     * questionImage (viewIdZ) to questionTitle (viewIdUpperA).
     */
    public static int questionTitle = viewIdUpperA;
    public static int scaleLabels = viewIdUpperB;
    public static int screenNameText = viewIdUpperC;
    public static int skipButton = viewIdUpperD;
    public static int slideImage = viewIdUpperE;
    public static int stepText = viewIdUpperF;
    public static int storyImage = viewIdUpperG;
    public static int storyPager = viewIdUpperH;
    public static int storyTitle = viewIdUpperI;
    public static int strokedLayer = viewIdUpperJ;
    public static int submitButton = viewIdUpperK;
    public static int surveyContainer = viewIdUpperL;
    public static int surveyScrollView = viewIdUpperM;
    public static int textInput = viewIdUpperN;
    public static int textQuestionContainer = viewIdUpperO;
    public static int thankYouContainer = viewIdUpperP;
    public static int thankYouIcon = viewIdUpperQ;
    public static int thankYouTitle = viewIdUpperR;
    public static int tintedLayer = viewIdUpperS;
    public static int title = viewIdUpperT;
    public static int titleText = viewIdUpperU;
    /**
     * The last alias, reading viewIdUpperV; the run ends one field short of viewIdUpperW.
     */
    public static int videoContainer = viewIdUpperV;
}
