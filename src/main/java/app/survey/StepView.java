/*
 * Builds the view for one survey question, picked from the steps list by index. It copies the
 * step's option objects and inflates the question layout. It then styles the parts from
 * SurveyStyle and adds one OptionView per option. Skip and submit both report to the
 * AnswerListener with the step id and index: skip sets the skip flag and sends an empty list, and
 * submit sends the ids of the selected OptionViews. For mandatory steps a ButtonRefresher is
 * handed to every OptionView; calling it restyles the submit button by hasSelection.
 */
package app.survey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.ResourceIds;
import app.core.ViewIds;
import app.listener.AnswerListener;
import app.option.OptionView;
import app.player.StoryUtils;
import app.story.DrawableFactory;
import app.story.StoryViewBinder;
import app.story.SurveyStyle;

import story.model.SurveyQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI logic to render question steps with options, media, progress, and submit functionality.
 * Handles styling, interaction, and answer submission for each step in a survey.
 */
public class StepView extends LinearLayout {

    /**
     * Callback that lets an option view trigger a restyle of the submit button.
     */
    public interface ButtonRefresher { void refresh(); }

    /**
     * Position of this step in the survey; it is passed back to the listener and drives the
     * progress value.
     */
    public Integer index;
    /**
     * Set only for mandatory steps; non-mandatory steps hand null to their OptionViews.
     */
    public ButtonRefresher refresher;
    public AnswerListener listener;
    public SurveyQuestion step;
    /**
     * Holds the step's options in order; an entry that cannot be read as an object is logged and
     * left out.
     */
    public List<JSONObject> options;

    /** Builds the full view for a single question step with styling, media, and interaction logic. */
    public StepView(Context context, Integer index, List<SurveyQuestion> steps, AnswerListener listener, Boolean hideBranding) {
        super(context);
        this.listener = listener;
        this.index = index;
        // index must be within steps, or get throws IndexOutOfBoundsException.
        this.step = steps.get(index);
        this.options = new ArrayList<>();

        for(int i = 0; i < step.options.length(); i++){
            JSONObject optionData = null;
            try {
                optionData = step.options.getJSONObject(i);
                this.options.add(optionData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Inflating into this view lets the findViewById calls below reach the inflated children.
        inflate(getContext(), LayoutIds.questionStep, this);

        LinearLayout container = findViewById(ViewIds.questionContainer);
        int backgroundColor = SurveyStyle.parseColor(getContext(), SurveyStyle.backgroundColor, ResourceIds.defaultBackgroundColor);
        container.setBackground(DrawableFactory.createRoundedBackground(SurveyStyle.backgroundRadius, backgroundColor));

        ImageView skipButton = findViewById(ViewIds.skipButton);
        skipButton.setOnClickListener(v -> onSkip(listener, index, v));
        int descriptionColor = SurveyStyle.parseColor(getContext(), SurveyStyle.descriptionColor, ResourceIds.defaultDescriptionColor);
        // The description color is reused for the skip icon and the footer text.
        skipButton.setImageDrawable(SurveyStyle.getTintedDrawable(getContext(), DrawableIds.closeIcon, descriptionColor));

        // A mandatory step hides skip, so submit is the only way to answer it.
        if(step.isMandatory) skipButton.setVisibility(GONE);

        ImageView image = findViewById(ViewIds.questionImage);

        // A step with an image shows it; otherwise the image is hidden and the media container is
        // handed to StoryViewBinder for video or animation content.
        if(step.imageUrl != null && !step.imageUrl.isEmpty()){

            // imageWidth is in dp; a result of 0 px or less keeps the width from the layout.
            int widthPx = (int)StoryUtils.dpToPx(step.imageWidth);
            if(widthPx > 0) {
                image.getLayoutParams().width = widthPx;
            }
            StoryUtils.loadImage(step.imageUrl, context, image);
            image.setVisibility(VISIBLE);
        }

        else{
            image.setVisibility(GONE);
            LinearLayout overlayContainer = findViewById(ViewIds.mediaContainer);
            LottieAnimationView lottieView = findViewById(ViewIds.lottieView);
            StoryViewBinder.bindVideo(context, overlayContainer, lottieView, step);

        }

        TextView title = findViewById(ViewIds.questionTitle);
        int titleColor = SurveyStyle.parseColor(getContext(), SurveyStyle.titleColor, ResourceIds.defaultTitleColor);
        StoryViewBinder.styleText(title, step.text,titleColor, "TEXT_TYPE_TITLE");
        // The text set here from buildTitle replaces whatever styleText may have put on the title.
        title.setText(StoryViewBinder.buildTitle(context, step));

        TextView description = findViewById(ViewIds.questionDescription);
        StoryViewBinder.styleText(description,step.description,descriptionColor, "TEXT_TYPE_DESCRIPTION");

        // An empty description hides the field instead of leaving a blank gap.
        if(step.description.equals("")) description.setVisibility(GONE);
        else description.setText(step.description);

        TextView submitButton = findViewById(ViewIds.submitButton);

        if(step.isMandatory) {
            // The lambda captures this step's submit button, so each StepView restyles only its
            // own button.
            this.refresher = () -> refreshButton(submitButton);
        }

        LinearLayout optionsContainer = findViewById(ViewIds.optionsContainer);

        // Each option becomes one OptionView; one whose optionId or optionText is missing throws,
        // is logged and skipped, and the other options are still added.
        for (JSONObject option : options) {
            try {
                JSONObject icon =  null;
                // An icon that is absent or JSON null gives an empty URL and size 0.
                if(option.has("icon") && !option.isNull("icon"))  icon = option.getJSONObject("icon");
                String iconUrl = (icon!= null) ? icon.getString("url") : "";
                int iconSize = (icon!= null) ? icon.getInt("size") : 0;
                String optionId = option.getString("optionId");
                String optionText = option.getString("optionText");

                OptionView v = new OptionView(context, optionId, optionText, iconUrl, iconSize, this.refresher);
                optionsContainer.addView(v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ProgressBar surveyProgress = findViewById(ViewIds.progressBar);
        int progressFillColor = SurveyStyle.parseColor(getContext(), SurveyStyle.progressValueColor, ResourceIds.defaultProgressValueColor);
        int progressBackgroundColor = SurveyStyle.parseColor(getContext(), SurveyStyle.progressBackgroundColor, ResourceIds.defaultProgressBackgroundColor);
        SurveyStyle.tintProgress(surveyProgress, progressFillColor);
        SurveyStyle.tintProgressBackground(surveyProgress, progressBackgroundColor);
        // Integer division over steps.size() + 1: with 4 steps, index 0 gives 100 / 5 = 20 and the
        // last step, index 3, gives 400 / 5 = 80.
        int value = ((index + 1) * 100) / (steps.size() + 1);
        surveyProgress.setProgress(value);

        TextView brandingText = findViewById(ViewIds.footerText);
        brandingText.setTextColor(descriptionColor);
        if(hideBranding) brandingText.setVisibility(GONE);

        int buttonBackgroundColor = SurveyStyle.parseColor(getContext(), SurveyStyle.buttonBackgroundColor, ResourceIds.defaultButtonBackgroundColor);
        Drawable buttonBackground = SurveyStyle.getRoundedStrokedDrawable(getContext(), DrawableIds.buttonBackground, SurveyStyle.studyButtonStyle.cornerRadius, buttonBackgroundColor,0,0);
        submitButton.setBackground(buttonBackground);

        int buttonTextColor = SurveyStyle.parseColor(getContext(), SurveyStyle.buttonTextColor, ResourceIds.defaultButtonTextColor);
        StoryViewBinder.styleText(submitButton, step.buttonText,buttonTextColor, "TEXT_TYPE_BUTTON_TEXt");

        // A mandatory step starts with the inactive button style until the refresher restyles it.
        if(step.isMandatory) StoryViewBinder.styleButton(submitButton,false);

        submitButton.setText(step.buttonText);

        submitButton.setVisibility(VISIBLE);

        // A buttonWidth of -1 makes the button fill the width, with its text centered.
        if(SurveyStyle.buttonWidth == -1)  {
            submitButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            submitButton.setGravity(Gravity.CENTER);
        }
        submitButton.setOnClickListener(v -> onSubmit(optionsContainer, listener, index, v));

        // Margins and hiding empty texts come last, after all texts and visibilities have been
        // set.
        StoryViewBinder.applyMargins(container, title, description, surveyProgress, submitButton, skipButton, image);
        StoryViewBinder.hideEmptyTexts(step, title, description);
    }

    private void onSkip(AnswerListener listener, Integer index, View v) {
        // The skip flag is true and the answer list is empty, whatever is selected.
        listener.onAnswer(step.id, index, true, new ArrayList<>());
    }

    /** Collects selected option IDs and submits them along with the step metadata. */
    private void onSubmit(LinearLayout optionsContainer, AnswerListener listener, Integer index, View v) {
        // Answers follow the order of the option views; every child is cast to OptionView, so the
        // container is expected to hold only option views.
        List<String> selectedOptions = new ArrayList<>();
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            OptionView optionView = (OptionView) optionsContainer.getChildAt(i);
            if (optionView.isSelected()) {
                selectedOptions.add(optionView.getOptionId());
            }
        }
        // The skip flag is false even when nothing is selected.
        listener.onAnswer(step.id, index, false, selectedOptions);
    }

    /** Updates button style based on whether the user has made a selection. */
    private void refreshButton(TextView button) {
        Boolean active = hasSelection();
        StoryViewBinder.styleButton(button,active);
    }

    /** Checks if any OptionView in the optionsContainer is currently selected. */
    public boolean hasSelection() {
        // The container is looked up again on each call, and children that are not OptionViews are
        // passed over.
        LinearLayout optionsContainer = findViewById(ViewIds.optionsContainer);
        for (int i = 0; i < optionsContainer.getChildCount(); i++) {
            View child = optionsContainer.getChildAt(i);
            if (child instanceof OptionView) {
                OptionView optionView = (OptionView) child;
                if (optionView.isSelected()) return true;
            }
        }
        return false;
    }
}
