/*
 * Builds the screen for a free-text question: the constructor styles the shared parts (background,
 * skip icon, media, title, description, progress, step text), then styles an input field and a
 * submit button. Submitting sends the input's text as a one-element answer, and skipping sends an
 * empty answer, both through the AnswerListener with the question type and index. For a mandatory
 * question, a TextWatcher on the input re-styles the button on each edit, so the button's state
 * comes from listeners added in the constructor.
 */
package app.survey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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

public class TextQuestionView extends LinearLayout {

  public AnswerListener listener;
  public SurveyQuestion question;
  public Integer position;

  public TextQuestionView(Context context, Integer pos, List<SurveyQuestion> questions, AnswerListener listener,
      Boolean hideBranding) {
    super(context);
    this.listener = listener;
    this.position = pos;
    this.question = questions.get(pos);
    inflate(getContext(), LayoutIds.textQuestionLayout, this);

    LinearLayout container = findViewById(ViewIds.textQuestionContainer);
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
    // disableDismiss hides the skip icon, so the question can then only be left through the submit
    // button.
    if (this.question.disableDismiss) {
      btnSkip.setVisibility(View.GONE);
    }
    ImageView imageView = findViewById(ViewIds.questionImage);

    // A null or empty image URL hides the image and passes the media area to bindVideo; otherwise
    // the image loads with an optional width.
    if (this.question.imageUrl == null || this.question.imageUrl.isEmpty()) {
      imageView.setVisibility(View.GONE);
      LinearLayout videoWrapper = findViewById(ViewIds.lottieContainer);
      LottieAnimationView lottieView = findViewById(ViewIds.lottieView);
      StoryViewBinder.bindVideo(context, videoWrapper, lottieView, this.question);
    } else {
      int width = (int) StoryUtils.dpToPx(this.question.imageWidth);
      // Only a positive pixel width overrides the layout; an imageWidth of 0 keeps the declared
      // width.
      if (width > 0)
        imageView.getLayoutParams().width = width;
      StoryUtils.loadImage(this.question.imageUrl, context, imageView);
      imageView.setVisibility(View.VISIBLE);
    }
    TextView title = this.findViewById(ViewIds.title);
    int titleColor = SurveyStyle.parseColor(getContext(), SurveyStyle.titleColor, ResourceIds.defaultTitleColor);
    StoryViewBinder.styleText(title, this.question.text, titleColor, "TEXT_TYPE_TITLE");
    // Styling uses the raw question text; the shown text then becomes buildTitle's result.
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
    // Integer division with count + 1 below: 2 questions at index 1 give 2*100/3 = 66, so even the
    // last question leaves the bar short of 100.
    progressBar.setProgress(((pos + 1) * 100 / (questions.size() + 1)));

    TextView stepText = this.findViewById(ViewIds.stepText);
    stepText.setTextColor(descColor);
    if (hideBranding) {
      stepText.setVisibility(View.GONE);
    }
    EditText input = this.findViewById(ViewIds.textInput);
    // The placeholder is only a hint, so it never becomes part of the submitted text.
    input.setHint(this.question.textPlaceholder);
    int borderColor = SurveyStyle.parseColor(getContext(), SurveyStyle.optionBorderColor,
        ResourceIds.defaultOptionBorderColor);
    int optionBgColor = SurveyStyle.parseColor(getContext(), SurveyStyle.optionBackgroundColor,
        ResourceIds.defaultOptionBackgroundColor);
    int optionTextColor = SurveyStyle.parseColor(getContext(), SurveyStyle.optionTextColor,
        ResourceIds.defaultOptionTextColor);
    // The input takes the option look: the option border colour at width 1, the option background,
    // and the option style's corner radius.
    Drawable inputBg = SurveyStyle.getRoundedBorderedDrawable(getContext(), DrawableIds.inputBackground, borderColor, 1,
        optionBgColor, SurveyStyle.studyOptionStyle.cornerRadius);
    input.setBackground(inputBg);
    input.setHintTextColor(descColor);
    StoryViewBinder.applyDefaultSpacing(input, true);
    // The input's current text is read here, before the user has typed anything, and passed with
    // the option text colour.
    StoryViewBinder.styleText(input, input.getText().toString(), optionTextColor, "TEXT_TYPE_OPTION_TEXT");

    TextView button = this.findViewById(ViewIds.submitButton);

    if (SurveyStyle.buttonWidth == -1 && button != null) {
      button.getLayoutParams().width = LayoutParams.MATCH_PARENT;
    }

    int buttonBgColor = SurveyStyle.parseColor(getContext(), SurveyStyle.buttonBackgroundColor,
        ResourceIds.defaultButtonBackgroundColor);
    Drawable buttonBg = SurveyStyle.getRoundedStrokedDrawable(getContext(), DrawableIds.buttonBackground,
        SurveyStyle.studyButtonStyle.cornerRadius, buttonBgColor, 0, 0);
    button.setBackground(buttonBg);
    int buttonTextColor = SurveyStyle.parseColor(getContext(), SurveyStyle.buttonTextColor,
        ResourceIds.defaultButtonTextColor);
    StoryViewBinder.styleText(button, this.question.buttonText, buttonTextColor, "TEXT_TYPE_BUTTON_TEXt");
    button.setText(this.question.buttonText);
    button.setVisibility(View.VISIBLE);

    // A buttonWidth of -1 makes the button full width and centres its label.
    if (SurveyStyle.buttonWidth == -1) {
      button.getLayoutParams().width = LayoutParams.MATCH_PARENT;
      button.setGravity(Gravity.CENTER);
    }
    // The input is read at click time, so the answer is whatever the field holds when the button
    // is tapped.
    button.setOnClickListener(v -> {
      submitText(input, listener, pos, v);
    });
    if (this.question.isMandatory) {
      // Submit stays disabled until the input holds non-blank text
      StoryViewBinder.styleButton(button, false);
      input.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
          try {
            // Blank means empty after trim: "   " leaves the button styled as disabled, while " a
            // " enables it.
            boolean enabled = !input.getText().toString().trim().isEmpty();
            StoryViewBinder.styleButton(button, enabled);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
      });
    }
    StoryViewBinder.applyMargins(container, title, description, progressBar, button, btnSkip, imageView);
    StoryViewBinder.hideEmptyTexts(this.question, title, description);
  }

  private void submitText(EditText input, AnswerListener listener, Integer position, View v) {
    List<String> answers = new ArrayList<>();
    // The text is sent untrimmed, exactly as typed; for a non-mandatory question it can be an
    // empty string.
    answers.add(input.getText().toString());
    listener.onAnswer(question.type, position, false, answers);
  }

  private void skip(AnswerListener listener, Integer position, View v) {
    // A skip passes true with an empty list, the same as the other question views.
    listener.onAnswer(question.type, position, true, new ArrayList<>());
  }

}
