/*
 * Runs a survey in a bottom sheet, one question view at a time. configure stores the study data
 * and calls setupSteps, which builds the first question through QuestionViewFactory and installs a
 * listener. Each answer goes to processStep. It reads the step's onActions to choose an effect and
 * reports the step to EventTracker. It then opens a redirect link, shows the next question or a
 * ThankYouView, or dismisses. The static helpers gather font specs, Lottie URLs, preloadable web
 * content and image URLs from the steps without touching a sheet. Any dismissal clears the
 * survey-visible flag.
 */
package app.survey;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.core.InsightsManager;
import app.core.LayoutIds;
import app.core.StringIds;
import app.core.ViewIds;
import app.event.EventTracker;
import app.listener.AnswerListener;
import app.player.StoryUtils;
import app.story.DrawableFactory;
import app.story.SurveyStyle;

import story.model.AdData;
import story.model.FontSpec;
import story.model.JourneyCampaign;
import story.model.SurveyQuestion;
import story.model.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that walks the user through the questions of a survey one step at a time.
 */
public class SurveyBottomSheet extends BottomSheetDialog {

    public Boolean hideBranding;
    public Boolean showThankYou;
    public String title, studyId;
    public AnswerListener stepListener;
    /**
     * Holds the factory whose view is in the layout now; processStep removes that view before
     * adding the next one.
     */
    public QuestionViewFactory currentStepView;
    public List<SurveyQuestion> steps;

    /** Builds font specs from the survey text styles and keeps the valid ones */
    public static List<FontSpec> getFontSpecs() {
        // The four survey text styles are checked in a fixed order; null styles are skipped and
        // invalid specs left out.
        List<FontSpec> specs = new ArrayList<FontSpec>();
        List<TextStyle> styles = Arrays.asList(
            SurveyStyle.studyTitleStyle, SurveyStyle.studyDescriptionStyle,
            SurveyStyle.studyOptionStyle, SurveyStyle.studyButtonStyle
        );
        for(TextStyle s : styles) {
            if (s != null) {
                FontSpec spec = new FontSpec(s);
                if (spec.isValid()) specs.add(spec);
            }
        }
        return specs;
    }

    /** Extracts all Lottie animation URLs from the given survey steps */
    public static List<String> getLottieUrls(List<SurveyQuestion> steps) {
        List<String> urls = new ArrayList<String>();
        for (SurveyQuestion step : steps) {
            // Objects.equals tolerates a null layoutType.
            if (step.content != null && Objects.equals(step.content.layoutType, "LOTTIE"))
                urls.add(step.content.value);
        }
        return urls;
    }

    /** Returns all enabled WebView ads from the given survey steps */
    public static List<AdData> getWebViewContents(List<SurveyQuestion> steps) {
        List<AdData> webViews = new ArrayList<AdData>();
        for (SurveyQuestion step : steps) {
            // Web content is listed only when it is flagged for preloading.
            if (step.content != null && Objects.equals(step.content.layoutType, "WEBVIEW") && step.content.preloadWebview)
                webViews.add(step.content);
        }
        return webViews;
    }

    /** Static factory for creating a SurveyBottomSheet */
    public static SurveyBottomSheet create(Context context, String studyId, List<SurveyQuestion> steps,
        Boolean showThankYou, String title, Boolean hideBranding) {
        // configure runs right after construction, when the constructor has already set the
        // content view that setupSteps searches; the sheet is not shown here.
        SurveyBottomSheet sheet = new SurveyBottomSheet(context);
        sheet.configure(studyId, steps, showThankYou, title, hideBranding);
        return sheet;
    }

    public SurveyBottomSheet(Context context) {
        super(context, StringIds.bottomSheetTheme);
        // The content is inflated before any findViewById call needs it.
        setContentView(LayoutInflater.from(context).inflate(LayoutIds.surveyBottomSheet, null));
        // Fires on every dismissal, including those through dismissSafely.
        setOnDismissListener(d -> InsightsManager.getInstance().setSurveyVisible(false));
    }

    /** Collects and returns all image URLs used in survey steps (icons and images) */
    public static List<String> getImageUrls(List<SurveyQuestion> steps) {
        List<String> urls = new ArrayList<>();
        // One try covers the whole scan, so a JSONException stops it and returns only the URLs
        // gathered up to then; duplicates are kept.
        try {
            for (SurveyQuestion step : steps) {
                if (step.imageUrl != null && !step.imageUrl.isEmpty())
                    urls.add(step.imageUrl);

                for (int i = 0; i < step.options.length(); i++) {
                    JSONObject option = step.options.getJSONObject(i);
                    if (option.has("icon") && !option.isNull("icon")) {
                        JSONObject icon = option.getJSONObject("icon");
                        String url = icon.getString("url");
                        urls.add(url);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urls;
    }

    /** Public entry point to configure session and initialize UI */
    public void configure(String studyId, List<SurveyQuestion> steps, Boolean showThankYou, String title, Boolean hideBranding) {
        // Every field must be set before setupSteps, which reads steps and hideBranding.
        this.studyId = studyId;
        this.steps = steps;
        this.showThankYou = showThankYou;
        this.title = title;
        this.hideBranding = hideBranding;
        setupSteps();
    }

    /** Sets up the first question view and handles listener logic */
    public void setupSteps() {
        NestedScrollView scrollView = findViewById(ViewIds.surveyScrollView);
        LinearLayout stepLayout = findViewById(ViewIds.surveyContainer);
        stepLayout.setBackgroundColor(Color.TRANSPARENT);

        // A placeholder factory is set first, so currentStepView is not null even if the sheet
        // dismisses at once.
        currentStepView = new QuestionViewFactory();

        // The listener sends every answer, along with the layouts captured here, to processStep.
        stepListener = (stepId, stepIndex, isSkip, answers) -> {
            processStep(stepLayout,scrollView, stepId, stepIndex, isSkip, answers);
        };

        // With no steps there is nothing to show, so the sheet closes.
        if (steps == null || steps.size() == 0) {
            dismissSafely();
            return;
        }

        currentStepView = new QuestionViewFactory(getContext(), 0, steps, stepListener, hideBranding);

        if (currentStepView.getView() != null) {
            stepLayout.addView(currentStepView.getView());
            // A mandatory first step cannot be dismissed by tapping outside or pressing back.
            setCanceledOnTouchOutside(!steps.get(0).isMandatory);
            setCancelable(!steps.get(0).isMandatory);

            try {
                getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

                // The peek height is changed only in landscape and when the stored height is not
                // -1; the value goes through dpToPx before use.
                if (InsightsManager.getInstance().getSheetHeightPx() != -1
                        && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int peekHeightPx = (int)StoryUtils.dpToPx(InsightsManager.getInstance().getSheetHeightPx());
                    getBehavior().setPeekHeight(peekHeightPx);
                }

            } catch (Exception e) {
                // A failure while setting the behavior is logged and the sheet stays.
                e.printStackTrace();
            }
        } else {
            dismissSafely();
        }
    }

    /** Safely dismisses the bottom sheet while catching potential exceptions */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Handles logic to move to next step or show thank you or navigate or dismiss */
    private void processStep(LinearLayout stepLayout,NestedScrollView scrollView,String stepKey, Integer stepIndex, Boolean isSkip, List<String> answers) {
        // StepView's skip and the ThankYouView callback both arrive with the skip flag set, so
        // either one closes the sheet without tracking the step.
        if (isSkip) {
            dismissSafely();
            return;
        }

        JSONArray actions = steps.get(stepIndex).onActions;
        String actionTarget = null;
        // By default the survey moves to the next step in order.
        int nextStepIndex = stepIndex + 1;
        String effect = null;

        // Every matching action with a target, or with END, takes effect; later matches override earlier ones
        try {
            // A JSONException, for example from an action with no platform key, ends the scan and
            // keeps the effect picked so far.
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                String actionKey = action.getString("action");
                String actionEffect = action.getString("effect");
                String platform = action.getString("platform");
                // A SUBMIT action applies whatever was chosen; any other key applies only when it
                // equals one of the selected option ids.
                if ("SUBMIT".equals(actionKey)) {
                    if (actionEffect.equals("SKIP")
                        || actionEffect.equals("TRACK_EVENT") || actionEffect.equals("IDENTIFY_USER")
                        || (actionEffect.equals("REDIRECT") && platform.equals("ANDROID"))) {
                        // These effects need a target; without one, the action is ignored and an
                        // earlier match stays in force.
                        if (action.has("target")) {
                            effect = actionEffect;
                            actionTarget = action.getString("target");
                        }
                    }
                    else if (actionEffect.equals("END")) {
                        // END needs no target and leaves any target from an earlier match
                        // untouched.
                        effect = actionEffect;
                    }
                }
                else {
                    for (String s : answers) {
                        if ((actionKey).equals(s)){
                            if (actionEffect.equals("SKIP")
                                || actionEffect.equals("TRACK_EVENT") || actionEffect.equals("IDENTIFY_USER")
                                || (actionEffect.equals("REDIRECT") && platform.equals("ANDROID"))) {
                                if (action.has("target")) {
                                    effect = actionEffect;
                                    actionTarget = action.getString("target");
                                }
                            }
                            else if (actionEffect.equals("END")) {
                                effect = actionEffect;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (effect != null)
            switch (effect) {
                case "END":
                    // Making the next index equal to the step count marks this as the last step.
                    nextStepIndex = steps.size();
                    break;
                case "SKIP":
                    // SKIP jumps to the step whose id matches the target, forward or back; with
                    // steps a, b, c and target c the next index is 2. If no id matches, the order
                    // stays sequential; if several match, the last one wins.
                    if (actionTarget != null) {
                        for (SurveyQuestion step : steps) {
                            if (step.id.equals(actionTarget))
                                nextStepIndex = steps.indexOf(step);
                        }

                    }
                    break;
                case "REDIRECT":
                    // A redirect also counts as the last step, so completion is tracked before the
                    // link opens.
                    if (actionTarget != null) nextStepIndex = steps.size();
                    break;
                case "TRACK_EVENT":
                    // The target is a JSON string with eventName and optional properties; the
                    // survey still moves on in order.
                    if (actionTarget != null)
                        try {
                            JSONObject event = new JSONObject(actionTarget);
                            String eventName = event.getString("eventName");
                            JSONObject properties = event.has("properties") ? event.getJSONObject("properties") : new JSONObject();
                            InsightsManager.trackEventWithData(eventName,properties);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
                case "IDENTIFY_USER":
                    if (actionTarget != null)
                        try {
                            // The target is parsed as JSON and passed to identifyUser, and the
                            // survey moves on in order.
                            InsightsManager.identifyUser(new JSONObject(actionTarget));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
            }


        if(!isSkip) {
            // With 3 steps, answering index 2 gives a next index of 3, which equals the step
            // count, so this is the last step.
            Boolean isLastStep = nextStepIndex == steps.size();
            JSONArray responseArray = new JSONArray();
            for (String answer : answers) {
                responseArray.put(answer);
            }

            // The step is tracked before any navigation, so a redirect or dismissal still records
            // the answers.
            EventTracker.trackStep(studyId, steps.get(stepIndex).id, responseArray, isLastStep);
            if (isLastStep) {
                try {
                    JSONObject metaData = null;
                    // The campaign's labels for this study go along as metadata, or null when
                    // there is no campaign.
                    JourneyCampaign journey = InsightsManager.getInstance().getJourneyStore().campaigns.get(studyId);
                    if (journey != null  ) {
                        metaData = journey.labels;
                    }
                    JSONObject properties = new JSONObject();
                    properties.put("studyId",studyId);
                    DrawableFactory.logEvent("Plotline Study Completed", properties, metaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // The sheet is dismissed, then the target opens as an ACTION_VIEW link and processing
        // stops; if that throws, control falls through to the end-of-survey branch below.
        if (effect != null && effect.equals("REDIRECT") && actionTarget != null) {
            try {
               dismissSafely();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(actionTarget));
                getContext().startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Past the last step, the sheet either closes or shows the thank-you view.
        if (nextStepIndex >= steps.size()) {
            if (!showThankYou) dismissSafely();
            else {
                stepLayout.removeView(currentStepView.getView());
                // The title is the thank-you text, and its delayed skip-flagged callback comes
                // back through stepListener, which dismisses the sheet.
                ThankYouView thankYouView = new ThankYouView(getContext(), steps.size() - 1, title, stepListener, hideBranding);
                // The transition starts before addView so that the change is animated as a fade.
                TransitionManager.beginDelayedTransition(stepLayout, new Fade(Fade.IN));
                stepLayout.addView(thankYouView);
            }
        } else {
            stepLayout.removeView(currentStepView.getView());

            currentStepView = new QuestionViewFactory(getContext(), nextStepIndex, steps, stepListener, hideBranding);
            // Whether the sheet can be cancelled follows the step being shown.
            setCanceledOnTouchOutside(!steps.get(nextStepIndex).isMandatory);
            setCancelable(!steps.get(nextStepIndex).isMandatory);
            TransitionManager.beginDelayedTransition(stepLayout, new Fade(Fade.IN));

            if (currentStepView.getView() != null) {
                stepLayout.addView(currentStepView.getView());
                try {
                    // The scroll goes back to the top so the new question does not open at the old
                    // scroll position.
                    scrollView.scrollTo(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else dismissSafely();
        }
    }


}
