/*
 * Models survey questions built from JSON or from one built-in sample. parseQuestions reads
 * fourteen required keys through the main constructor, then applies optional colouring, image,
 * content layout and mandatory or dismiss flags. Colour defaults stay unless the question is
 * colored and the supplied value passes the hex check. A question missing any required key is
 * dropped from the result.
 */
package story.model;

import java.util.ArrayList;
import java.util.List;

import app.story.SurveyStyle;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestion {
    public String id;
    public String type;
    public String text;
    public String description;
    /**
     * Options and actions are kept as raw JSON arrays for the renderer to read.
     */
    public JSONArray options;
    public JSONArray onActions;

    public String buttonText;
    public String textPlaceholder;
    public Integer scaleRangeStart;
    public Integer scaleRangeEnd;
    public String lowLabel;
    public String highLabel;
    public Boolean requestPermission;

    public Integer maxRecordingTime;
    public Boolean isMandatory = false;
    public Boolean disableDismiss = false;
    public Boolean isColored = false;
    /**
     * Promoter, passive and detractor colours are used only when isColored is true; each JSON
     * value replaces its default only if it passes the hex check.
     */
    public String promoterColor = "#008000";
    public String passiveColor = "#FFA500";
    public String detractorColor = "#FF0000";

    public String imageUrl;
    public int imageWidth;
    /**
     * Empty layout by default; replaced only when the JSON has a non-null content object.
     */
    public AdData content = new AdData();

    /**
     * Stores every argument as given, with no checks; the flags, colours, image and content keep
     * their field defaults.
     */
    public SurveyQuestion(String id, String type, String text, String description, JSONArray options, JSONArray onActions, String buttonText, String textPlaceholder, Integer scaleRangeStart, Integer scaleRangeEnd, String lowLabel, String highLabel, Boolean requestPermission, Integer maxRecordingTime) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.description = description;
        this.options = options;
        this.onActions = onActions;

        this.buttonText = buttonText;
        this.textPlaceholder = textPlaceholder;
        this.scaleRangeStart = scaleRangeStart;
        this.scaleRangeEnd = scaleRangeEnd;
        this.lowLabel = lowLabel;
        this.highLabel = highLabel;
        this.requestPermission = requestPermission;
        this.maxRecordingTime = maxRecordingTime;
    }

    /**
     * Builds one sample single-choice question with four options, empty actions and labels, a 0 to
     * 0 scale and 10 as maxRecordingTime; if building fails, the list comes back empty.
     */
    public static List<SurveyQuestion> getDefaultQuestions(){
        List<SurveyQuestion> surveyQuestions = new ArrayList<>();
        try {
            JSONArray options = new JSONArray();
            JSONObject o0 = new JSONObject();
            o0.put("optionId", "option1");
            o0.put("optionText", "Product-Led User Research");
            options.put(o0);
            JSONObject o1 = new JSONObject();
            o1.put("optionId", "option2");
            o1.put("optionText", "Cold calling users");
            options.put(o1);
            JSONObject o2 = new JSONObject();
            o2.put("optionId", "option3");
            o2.put("optionText", "Email Surveys");
            options.put(o2);
            JSONObject o3 = new JSONObject();
            o3.put("optionId", "option4");
            o3.put("optionText", "Something Else");
            options.put(o3);

            surveyQuestions.add(new SurveyQuestion("question123", "MCQ_SINGLE_CHOICE",
                    "What is the fastest way to get user inputs?",
                    "This will help us improve your experience",
                    options, new JSONArray(), "", "", 0, 0,
                    "", "", false, 10));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return surveyQuestions;
    }

    /**
     * Each element must be an object with all fourteen keys; a missing or wrong-typed one throws
     * and that question is skipped, not added.
     */
    public static List<SurveyQuestion> parseQuestions(JSONArray arr) {
        List<SurveyQuestion> surveyQuestions = new ArrayList<>();
        for(int i=0;i<arr.length();i++) {
            try {
                JSONObject jsonObject = arr.getJSONObject(i);
                SurveyQuestion surveyQuestion = new SurveyQuestion(
                        jsonObject.getString("questionId"),
                        jsonObject.getString("questionType"),
                        jsonObject.getString("questionText"),
                        jsonObject.getString("description"),
                        jsonObject.getJSONArray("options"),
                        jsonObject.getJSONArray("onAction"),
                        jsonObject.getString("buttonText"),
                        jsonObject.getString("textPlaceholder"),
                        jsonObject.getInt("scaleRangeStart"),
                        jsonObject.getInt("scaleRangeEnd"),
                        jsonObject.getString("lowLabel"),
                        jsonObject.getString("highLabel"),
                        jsonObject.getBoolean("requestPermission"),
                        jsonObject.getInt("maxRecordingTime")
                );
                // A present isColored that is not a boolean throws to the outer catch and drops
                // the whole question.
                if (jsonObject.has("isColored") && jsonObject.getBoolean("isColored")) {
                    surveyQuestion.isColored = true;
                    if (jsonObject.has("promoterColor")) {
                        String promoterColor = jsonObject.getString("promoterColor");
                        if (SurveyStyle.isHexColor(promoterColor)) {
                            surveyQuestion.promoterColor = promoterColor;
                        }
                    }
                    if (jsonObject.has("passiveColor")) {
                        String passiveColor = jsonObject.getString("passiveColor");
                        if (SurveyStyle.isHexColor(passiveColor)) {
                            surveyQuestion.passiveColor = passiveColor;
                        }
                    }
                    if (jsonObject.has("detractorColor")) {
                        String detractorColor = jsonObject.getString("detractorColor");
                        if (SurveyStyle.isHexColor(detractorColor)) {
                            surveyQuestion.detractorColor = detractorColor;
                        }
                    }
                }
                // Image and content errors are caught here, so the question is still kept;
                // imageUrl is set before width, so a missing width leaves the URL with imageWidth
                // 0.
                try {
                    if (jsonObject.has("image") && !jsonObject.isNull("image")) {
                        JSONObject imageJson = jsonObject.getJSONObject("image");
                        surveyQuestion.imageUrl = imageJson.getString("url");
                        surveyQuestion.imageWidth = imageJson.getInt("width");
                    }
                    if (jsonObject.has("content") && !jsonObject.isNull("content")) {
                        JSONObject contentJson = jsonObject.getJSONObject("content");
                        // AdData catches its own parse errors, so broken content is still
                        // assigned, with isValid false.
                        surveyQuestion.content = new AdData(contentJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Read after the inner try, so these flags apply even when image or content
                // parsing failed.
                surveyQuestion.isMandatory = jsonObject.optBoolean("isMandatory", false);
                surveyQuestion.disableDismiss = jsonObject.optBoolean("disableDismiss", false);
                surveyQuestions.add(surveyQuestion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return surveyQuestions;
    }
}
