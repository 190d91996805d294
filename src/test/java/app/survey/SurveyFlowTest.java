/*
 * Opens surveys through the SDK's entry points, a mock study, or a campaign triggered by a tracked
 * event. It also opens a SurveyBottomSheet built straight from question JSON, then answers each
 * survey by clicking and typing. Answers are checked on the loopback server through SdkHarness,
 * which settles before reading. The q, options and rule helpers fill every question field, so each
 * test states only what differs. The local idle only advances the main looper, unlike
 * SdkHarness.idle, which also sleeps for background requests.
 */
package app.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.core.InsightsManager;
import app.core.ViewIds;
import app.player.StoryUtils;
import app.story.SurveyStyle;
import story.model.SurveyQuestion;

/** Surveys from the SDK's own entry points, answered by tapping and typing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SurveyFlowTest {
    FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each test starts from a fresh SDK and server; tests that add campaigns call start again,
        // because start only hands over campaigns listed before it runs.
        SdkHarness.start(activity);
    }

    /**
     * The scale runs from 0 to 10, the button reads Go, and the question text is "Q " plus the id,
     * which tests read back from the title view.
     */
    static JSONObject q(String id, String type, JSONArray options, JSONArray actions) throws Exception {
        return new JSONObject().put("questionId", id).put("questionType", type).put("questionText", "Q " + id)
                .put("description", "").put("options", options).put("onAction", actions).put("buttonText", "Go")
                .put("textPlaceholder", "Type here").put("scaleRangeStart", 0).put("scaleRangeEnd", 10)
                .put("lowLabel", "Low").put("highLabel", "High").put("requestPermission", false)
                .put("maxRecordingTime", 0);
    }

    static JSONArray options(String... ids) throws Exception {
        JSONArray a = new JSONArray();
        // Each option gets the text "T" plus its id and the smiley ":" plus its id.
        for (String id : ids) a.put(new JSONObject().put("optionId", id).put("optionText", "T" + id).put("smiley", ":" + id));
        return a;
    }

    static JSONArray rule(String action, String effect, String target) throws Exception {
        JSONObject r = new JSONObject().put("action", action).put("effect", effect).put("platform", "ANDROID");
        // The target key is left out entirely when it is null, as for END.
        if (target != null) r.put("target", target);
        return new JSONArray().put(r);
    }

    SurveyBottomSheet open(JSONArray questions, boolean thankYou) {
        // The parsed questions go into a sheet for study study1 with the thank-you flag passed
        // through; idle(0) runs what showing the sheet queued.
        List<SurveyQuestion> steps = SurveyQuestion.parseQuestions(questions);
        SurveyBottomSheet sheet = SurveyBottomSheet.create(activity, "study1", steps, thankYou, "Thanks!", false);
        sheet.show();
        idle(0);
        return sheet;
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due; idle(0) runs only what is
     * already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(View v) {
        // performClick would still run the click listener of a disabled view, so enabled is
        // asserted first; the 600 ms that follow let the sheet move on.
        assertTrue(v.isEnabled());
        v.performClick();
        idle(600);
    }

    View option(SurveyBottomSheet sheet, int containerId, int index) {
        return ((ViewGroup) sheet.findViewById(containerId)).getChildAt(index);
    }

    @Test
    public void mockStudyShowsDefaultQuestionAndTracksTheTappedOption() throws Exception {
        InsightsManager.showMockStudy(activity);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SurveyBottomSheet && dialog.isShowing());
        TextView title = dialog.findViewById(ViewIds.title);
        assertEquals("What is the fastest way to get user inputs?", title.getText().toString());
        // Child 2 of the options is reported as option3.
        tap(((ViewGroup) dialog.findViewById(ViewIds.optionsContainer)).getChildAt(2));
        TextView thanks = dialog.findViewById(ViewIds.thankYouTitle);
        assertEquals("Thanks for your input", thanks.getText().toString());
        // After 1600 ms the thank-you screen has closed the sheet.
        idle(1600);
        assertFalse(dialog.isShowing());
        JSONObject step = SdkHarness.lastStep();
        assertEquals("mockStudy", step.getString("studyId"));
        assertEquals("question123", step.getString("stepKey"));
        assertEquals("option3", step.getJSONArray("response").getString(0));
        assertTrue(step.getBoolean("isLast"));
    }

    @Test
    public void userPropertiesThemeColoursTheSurveyAlsoWithoutAnOptionStyle() throws Exception {
        InsightsManager.addUserProperties(new JSONObject().put("background", "#112233").put("title", "#445566")
                .put("backgroundRadius", 12));
        InsightsManager.showMockStudy(activity);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        GradientDrawable bg = (GradientDrawable) dialog.findViewById(ViewIds.mcqSingleChoiceContainer).getBackground();
        // #112233 parses with full alpha to 0xFF112233, and the radius of 12 is read as dp and
        // compared after dpToPx.
        assertEquals(0xFF112233, bg.getColor().getDefaultColor());
        assertEquals(StoryUtils.dpToPx(12), bg.getCornerRadius(), 0.01);
        assertEquals(0xFF445566, ((TextView) dialog.findViewById(ViewIds.title)).getCurrentTextColor());
        // the theme is static: later tests get the defaults back
        SurveyStyle.backgroundColor = SurveyStyle.titleColor = null;
        SurveyStyle.backgroundRadius = 0;
    }

    @Test
    public void studyWhoseFirstQuestionTypeIsUnknownShowsNothing() throws Exception {
        SdkHarness.campaigns.add(new JSONObject().put("id", "st2").put("type", "STUDY")
                .put("triggerEvents", new JSONArray().put("level_up"))
                .put("questions", new JSONArray().put(q("v1", "VOICE", new JSONArray(), new JSONArray()))));
        // start is called again so the server gets the campaign added above.
        SdkHarness.start(activity);
        InsightsManager.trackCampaignEvent("level_up");
        // Waits up to 100 rounds of 50 ms for the trigger request, then 1.5 s more so that a sheet
        // would have had time to appear.
        for (int i = 0; i < 100 && SdkHarness.server.received("/campaigns/trigger").isEmpty(); i++) SdkHarness.idle(50);
        SdkHarness.idle(1500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A VOICE first question must leave no survey sheet showing.
        assertFalse(dialog instanceof SurveyBottomSheet && dialog.isShowing());
    }

    @Test
    public void trackedEventOpensTheStudyTheServerHolds() throws Exception {
        SdkHarness.campaigns.add(new JSONObject().put("id", "st1").put("type", "STUDY")
                .put("triggerEvents", new JSONArray().put("level_up"))
                .put("questions", new JSONArray().put(q("p1", "PROMPT", new JSONArray(), new JSONArray()))));
        SdkHarness.start(activity);
        InsightsManager.trackCampaignEvent("level_up");
        Dialog dialog = null;
        // Polls up to 100 times at 50 ms of clock until the latest dialog is a SurveyBottomSheet.
        for (int i = 0; i < 100 && !(dialog instanceof SurveyBottomSheet); i++) {
            SdkHarness.idle(50);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof SurveyBottomSheet && dialog.isShowing());
        assertEquals("Q p1", ((TextView) dialog.findViewById(ViewIds.title)).getText().toString());
        tap(dialog.findViewById(ViewIds.submitButton));
        assertEquals("st1", SdkHarness.lastStep().getString("studyId"));
    }

    @Test
    public void everyQuestionTypeAnswersAndMovesOn() throws Exception {
        JSONArray smileys = options("1", "2", "3");
        // The first smiley option lacks its smiley key; the question must still answer.
        smileys.getJSONObject(0).remove("smiley");
        JSONArray qs = new JSONArray()
                .put(q("p", "PROMPT", new JSONArray(), new JSONArray()))
                .put(q("t", "TEXT", new JSONArray(), new JSONArray()))
                .put(q("m", "MCQ_SINGLE_CHOICE", options("a", "b"), new JSONArray()))
                .put(q("mm", "MCQ_MULTIPLE_CHOICE", options("x", "y", "z"), new JSONArray()))
                .put(q("n", "SCALE_NPS", new JSONArray(), new JSONArray()))
                .put(q("s", "SMILEY_RATING", smileys, new JSONArray()));
        SurveyBottomSheet sheet = open(qs, false);
        // A PROMPT is answered with its submit button and records SUBMIT.
        tap(sheet.findViewById(ViewIds.submitButton));
        ((EditText) sheet.findViewById(ViewIds.textInput)).setText("fine");
        tap(sheet.findViewById(ViewIds.submitButton));
        // A single-choice question moves on with one tap; index 1 is option b.
        tap(option(sheet, ViewIds.optionsContainer, 1));
        // Multiple choice only moves on with submit, here after picking x and z without waiting.
        option(sheet, ViewIds.optionsContainer, 0).performClick();
        option(sheet, ViewIds.optionsContainer, 2).performClick();
        tap(sheet.findViewById(ViewIds.submitButton));
        // A second tap before the answer is sent is ignored.
        option(sheet, ViewIds.optionsLayout, 7).performClick();
        tap(option(sheet, ViewIds.optionsLayout, 8));
        // The same holds for the smiley row: of the two clicks, the first one is what gets
        // recorded, as 1, just as the NPS row records 7.
        option(sheet, ViewIds.optionsLayout, 1).performClick();
        tap(option(sheet, ViewIds.optionsLayout, 2));
        assertFalse(sheet.isShowing());
        JSONArray steps = SdkHarness.steps();
        // Responses are joined with commas for comparison, and isLast must be true only on the
        // sixth step.
        String[][] expected = {{"p", "SUBMIT"}, {"t", "fine"}, {"m", "b"}, {"mm", "x,z"}, {"n", "7"}, {"s", "1"}};
        assertEquals(expected.length, steps.length());
        for (int i = 0; i < expected.length; i++) {
            JSONObject step = steps.getJSONObject(i);
            assertEquals(expected[i][0], step.getString("stepKey"));
            JSONArray r = step.getJSONArray("response");
            StringBuilder joined = new StringBuilder();
            for (int j = 0; j < r.length(); j++) joined.append(j > 0 ? "," : "").append(r.getString(j));
            assertEquals(expected[i][1], joined.toString());
            assertEquals(i == expected.length - 1, step.getBoolean("isLast"));
        }
    }

    @Test
    public void answerRulesEndSkipRedirectTrackAndIdentify() throws Exception {
        JSONObject identify = new JSONObject().put("userId", "u-7");
        JSONObject event = new JSONObject().put("eventName", "liked").put("properties", new JSONObject().put("k", "v"));
        // Rules match an answer by its action. Option skip jumps from a to d, passing b and c. The
        // SUBMIT rules on d and e track an event and identify a user from their JSON targets, and
        // option bye on f ends the survey before g.
        JSONArray qs = new JSONArray()
                .put(q("a", "MCQ_SINGLE_CHOICE", options("skip", "stay"), rule("skip", "SKIP", "d")))
                .put(q("b", "PROMPT", new JSONArray(), new JSONArray()))
                .put(q("c", "PROMPT", new JSONArray(), new JSONArray()))
                .put(q("d", "PROMPT", new JSONArray(), rule("SUBMIT", "TRACK_EVENT", event.toString())))
                .put(q("e", "PROMPT", new JSONArray(), rule("SUBMIT", "IDENTIFY_USER", identify.toString())))
                .put(q("f", "MCQ_SINGLE_CHOICE", options("bye", "go"), rule("bye", "END", null)))
                .put(q("g", "PROMPT", new JSONArray(), new JSONArray()));
        SurveyBottomSheet sheet = open(qs, true);
        // Option 0 is skip, so the title must now read Q d.
        tap(option(sheet, ViewIds.optionsContainer, 0));
        assertEquals("Q d", ((TextView) sheet.findViewById(ViewIds.title)).getText().toString());
        tap(sheet.findViewById(ViewIds.submitButton));
        assertTrue(SdkHarness.eventSent("liked"));
        tap(sheet.findViewById(ViewIds.submitButton));
        // The identify request carries the user from the rule's target, under the key user.
        assertEquals("u-7", SdkHarness.got("/users/identify").get(0).getJSONObject("user").getString("userId"));
        // Option bye ends the survey; with the thank-you flag set, its title appears and the last
        // step sent is flagged isLast.
        tap(option(sheet, ViewIds.optionsContainer, 0));
        assertNotNull(sheet.findViewById(ViewIds.thankYouTitle));
        assertTrue(SdkHarness.lastStep().getBoolean("isLast"));

        // A REDIRECT on submit closes the sheet without showing r2 and starts a VIEW intent for
        // its target URL.
        SurveyBottomSheet redirect = open(new JSONArray()
                .put(q("r", "PROMPT", new JSONArray(), rule("SUBMIT", "REDIRECT", "https://example.org/next")))
                .put(q("r2", "PROMPT", new JSONArray(), new JSONArray())), true);
        tap(redirect.findViewById(ViewIds.submitButton));
        assertFalse(redirect.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/next", opened.getDataString());
    }

    @Test
    public void requiredQuestionKeepsTheSheetAndBlankTextCannotBeSent() throws Exception {
        JSONObject required = q("t", "TEXT", new JSONArray(), new JSONArray()).put("isMandatory", true);
        SurveyBottomSheet sheet = open(new JSONArray().put(required).put(q("o", "PROMPT", new JSONArray(), new JSONArray())), false);
        // Back is refused while a mandatory question is open.
        sheet.onBackPressed();
        idle(0);
        assertTrue(sheet.isShowing());
        TextView submit = sheet.findViewById(ViewIds.submitButton);
        EditText input = sheet.findViewById(ViewIds.textInput);
        assertFalse(submit.isEnabled());
        // Spaces alone count as blank, so submit stays disabled; ok enables it and moves the sheet
        // on to o.
        input.setText("   ");
        assertFalse(submit.isEnabled());
        input.setText("ok");
        tap(submit);
        assertEquals("Q o", ((TextView) sheet.findViewById(ViewIds.title)).getText().toString());

        int sent = SdkHarness.steps().length();
        // The skip button on the optional question closes the sheet without sending a step, so the
        // count is unchanged.
        sheet.findViewById(ViewIds.skipButton).performClick();
        idle(0);
        assertFalse(sheet.isShowing());
        assertEquals(sent, SdkHarness.steps().length());
    }
}
