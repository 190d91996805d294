/*
 * Builds the screen for a prompt question, which asks for no input. The constructor styles the
 * shared parts (background, skip icon, media, title, description, progress, step text) and adds a
 * submit button. The button reports the fixed answer SUBMIT and the skip icon reports a skip, both
 * through the AnswerListener with the question type and index. The click lambdas reach the
 * question field through skip and submit.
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

import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.ResourceIds;
import app.core.ViewIds;
import app.listener.AnswerListener;
import app.player.StoryUtils;
import app.story.DrawableFactory;
import app.story.StoryViewBinder;
import app.story.SurveyStyle;

import com.airbnb.lottie.LottieAnimationView;

import story.model.SurveyQuestion;

import java.util.ArrayList;
import java.util.List;

public class PromptQuestionView extends LinearLayout {

  public SurveyQuestion question;
  public AnswerListener listener;
  public Integer position;

  public PromptQuestionView(Context context, Integer pos, List<SurveyQuestion> questions, AnswerListener listener,
      Boolean hideBranding) {
    super(context);
    this.listener = listener;
    this.position = pos;
    this.question = questions.get(pos);
    inflate(getContext(), LayoutIds.promptQuestionLayout, this);
    LinearLayout container = findViewById(ViewIds.promptContainer);
    int bgColor = SurveyStyle.parseColor(getContext(), SurveyStyle.backgroundColor, ResourceIds.defaultBackgroundColor);
    container.setBackground(DrawableFactory.createRoundedBackground(SurveyStyle.backgroundRadius, bgColor));
    ImageView btnSkip = this.findViewById(ViewIds.skipButton);
    btnSkip.setOnClickListener(v -> {
      skip(listener, pos, v);
    });
    int descColor = SurveyStyle.parseColor(getContext(), SurveyStyle.descriptionColor,
        ResourceIds.defaultDescriptionColor);

    Drawable skipDrawable = SurveyStyle.getTintedDrawable(getContext(), DrawableIds.skipIcon, descColor);
    btnSkip.setImageDrawable(skipDrawable);
    // disableDismiss removes the skip icon entirely, leaving the submit button as the only way to
    // report this question.
    if (this.question.disableDismiss) {
      btnSkip.setVisibility(View.GONE);
    }
    ImageView imageView = findViewById(ViewIds.questionImage);

    // No image URL means the image view is hidden and bindVideo handles the media area; a URL
    // loads the image and shows it.
    if (this.question.imageUrl == null || this.question.imageUrl.isEmpty()) {
      imageView.setVisibility(View.GONE);
      LinearLayout videoWrapper = findViewById(ViewIds.lottieContainer);
      LottieAnimationView lottieView = findViewById(ViewIds.lottieView);
      StoryViewBinder.bindVideo(context, videoWrapper, lottieView, this.question);
    } else {
      int width = (int) StoryUtils.dpToPx(this.question.imageWidth);
      // Applied only for a positive pixel width, so an imageWidth of 0 leaves the layout's own
      // width.
      if (width > 0)
        imageView.getLayoutParams().width = width;
      StoryUtils.loadImage(this.question.imageUrl, context, imageView);
      imageView.setVisibility(View.VISIBLE);
    }
    TextView title = this.findViewById(ViewIds.title);
    int titleColor = SurveyStyle.parseColor(getContext(), SurveyStyle.titleColor, ResourceIds.defaultTitleColor);
    StoryViewBinder.styleText(title, this.question.text, titleColor, "TEXT_TYPE_TITLE");
    // The title is styled with the raw question text, and its text is then replaced by
    // buildTitle's result.
    title.setText(StoryViewBinder.buildTitle(context, this.question));
    TextView description = this.findViewById(ViewIds.description);
    StoryViewBinder.styleText(description, this.question.description, descColor, "TEXT_TYPE_DESCRIPTION");

    if (this.question.description.equals("")) {
      description.setVisibility(View.GONE);
    } else {
      description.setText(this.question.description);
    }

    ProgressBar progressBar = this.findViewById(ViewIds.progressBar);
    int progressColor = SurveyStyle.parseColor(getContext(), SurveyStyle.progressValueColor,
        ResourceIds.defaultProgressValueColor);
    int progressBgColor = SurveyStyle.parseColor(getContext(), SurveyStyle.progressBackgroundColor,
        ResourceIds.defaultProgressBackgroundColor);
    SurveyStyle.tintProgress(progressBar, progressColor);
    SurveyStyle.tintProgressBackground(progressBar, progressBgColor);
    // Integer percent of (index + 1) over (count + 1): with 3 questions, index 0 gives 100/4 = 25
    // and index 2 gives 300/4 = 75, so the bar stays below 100.
    progressBar.setProgress(((pos + 1) * 100 / (questions.size() + 1)));
    TextView stepText = this.findViewById(ViewIds.stepText);
    stepText.setTextColor(descColor);
    if (hideBranding) {
      stepText.setVisibility(View.GONE);
    }
    TextView button = this.findViewById(ViewIds.submitButton);
    int buttonBgColor = SurveyStyle.parseColor(getContext(), SurveyStyle.buttonBackgroundColor,
        ResourceIds.defaultButtonBackgroundColor);
    // The button shape takes its corner radius from studyButtonStyle and its fill from the button
    // background colour.
    Drawable buttonDrawable = SurveyStyle.getRoundedStrokedDrawable(getContext(), DrawableIds.buttonBackground,
        SurveyStyle.studyButtonStyle.cornerRadius, buttonBgColor, 0, 0);
    button.setBackground(buttonDrawable);
    int buttonTextColor = SurveyStyle.parseColor(getContext(), SurveyStyle.buttonTextColor,
        ResourceIds.defaultButtonTextColor);
    StoryViewBinder.styleText(button, this.question.buttonText, buttonTextColor, "TEXT_TYPE_BUTTON_TEXt");
    button.setText(this.question.buttonText);
    button.setVisibility(View.VISIBLE);
    // A buttonWidth of -1 stretches the button across the full row and centres its label.
    if (SurveyStyle.buttonWidth == -1) {
      button.getLayoutParams().width = LayoutParams.MATCH_PARENT;
      button.setGravity(Gravity.CENTER);
    }
    button.setOnClickListener(v -> {
      submit(listener, pos, v);
    });
    // Runs after all views, including the button, have their content and visibility set.
    StoryViewBinder.applyMargins(container, title, description, progressBar, button, btnSkip, imageView);
    StoryViewBinder.hideEmptyTexts(this.question, title, description);
  }

  private void skip(AnswerListener listener, Integer position, View v) {

    listener.onAnswer(question.type, position, true, new ArrayList<>());
  }

  private void submit(AnswerListener listener, Integer position, View v) {

    List<String> answers = new ArrayList<>();
    answers.add("SUBMIT");
    // A prompt has no user input, so the answer is always the single string SUBMIT with the skip
    // flag false.
    listener.onAnswer(question.type, position, false, answers);
  }

}
