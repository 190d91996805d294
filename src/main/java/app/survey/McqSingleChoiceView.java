/*
 * Builds the screen for a single-choice question: the constructor picks the question at the given
 * index, inflates the layout and styles the background, skip icon, media, title, description and
 * progress from SurveyStyle. It then adds one ChoiceOptionView per parsed option. Tapping an
 * option or the skip icon reports straight to the AnswerListener with the question type and index,
 * so there is no separate submit step. Both callbacks read the question field that the constructor
 * sets before it inflates anything.
 */
package app.survey;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import app.options.ChoiceOptionView;
import app.player.StoryUtils;
import app.story.DrawableFactory;
import app.story.StoryViewBinder;
import app.story.SurveyStyle;

import com.airbnb.lottie.LottieAnimationView;

import story.model.SurveyQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class McqSingleChoiceView extends LinearLayout {

  public AnswerListener listener;
  public SurveyQuestion question;
  public Integer position;
  /**
   * Option objects copied out of the question's options array; an entry that is not a JSON object
   * is left out, so this list can be shorter than the array.
   */
  public List<JSONObject> options;

  public McqSingleChoiceView(Context context, Integer pos, List<SurveyQuestion> questions, AnswerListener listener,
      Boolean hideBranding) {
    super(context);
    this.listener = listener;
    this.position = pos;
    this.question = questions.get(pos);

    this.options = new ArrayList<JSONObject>();
    for (int i = 0; i < this.question.options.length(); i++) {
      try {
        this.options.add(this.question.options.getJSONObject(i));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    inflate(getContext(), LayoutIds.mcqSingleChoiceLayout, this);
    LinearLayout container = findViewById(ViewIds.mcqSingleChoiceContainer);
    int bgColor = SurveyStyle.parseColor(getContext(), SurveyStyle.backgroundColor, ResourceIds.defaultBackgroundColor);
    container.setBackgroundColor(Color.TRANSPARENT);
    container.setBackground(DrawableFactory.createRoundedBackground(SurveyStyle.backgroundRadius, bgColor));
    ImageView btnSkip = this.findViewById(ViewIds.skipButton);
    btnSkip.setOnClickListener(v -> {
      skip(listener, pos, v);
    });
    int descColor = SurveyStyle.parseColor(getContext(), SurveyStyle.descriptionColor,
        ResourceIds.defaultDescriptionColor);
    Drawable skipDrawable = SurveyStyle.getTintedDrawable(getContext(), DrawableIds.skipIcon, descColor);
    btnSkip.setImageDrawable(skipDrawable);
    if (this.question.disableDismiss) {
      btnSkip.setVisibility(View.GONE);
    }
    ImageView imageView = findViewById(ViewIds.questionImage);

    // With no image URL the image view is hidden and the media slot is handed to bindVideo
    // instead; otherwise the image is loaded and shown.
    if (this.question.imageUrl == null || this.question.imageUrl.isEmpty()) {
      imageView.setVisibility(View.GONE);
      LinearLayout videoWrapper = findViewById(ViewIds.lottieContainer);
      LottieAnimationView lottieView = findViewById(ViewIds.lottieView);
      StoryViewBinder.bindVideo(context, videoWrapper, lottieView, this.question);
    } else {
      int width = (int) StoryUtils.dpToPx(this.question.imageWidth);
      // Applied only for a positive pixel width, so an imageWidth of 0 keeps the width the layout
      // declares.
      if (width > 0)
        imageView.getLayoutParams().width = width;
      StoryUtils.loadImage(this.question.imageUrl, context, imageView);
      imageView.setVisibility(View.VISIBLE);
    }
    LinearLayout optionsContainer = this.findViewById(ViewIds.optionsContainer);
    TextView title = this.findViewById(ViewIds.title);
    int titleColor = SurveyStyle.parseColor(getContext(), SurveyStyle.titleColor, ResourceIds.defaultTitleColor);
    // Styling receives the raw question text, and the visible text is then replaced with what
    // buildTitle returns.
    StoryViewBinder.styleText(title, this.question.text, titleColor, "TEXT_TYPE_TITLE");
    title.setText(StoryViewBinder.buildTitle(context, this.question));
    TextView description = this.findViewById(ViewIds.description);
    StoryViewBinder.styleText(description, this.question.description, descColor, "TEXT_TYPE_DESCRIPTION");

    if (this.question.description.equals("")) {
      description.setVisibility(View.GONE);
    } else {
      description.setText(this.question.description);
    }
    TextView stepText = this.findViewById(ViewIds.stepText);
    stepText.setTextColor(descColor);
    // The step text is the branding line, hidden when asked.
    if (hideBranding) {
      stepText.setVisibility(View.GONE);
    }
    for (JSONObject option : options) {
      try {
        JSONObject iconJson = null;
        // A missing or JSON-null icon gives an empty URL and size 0; a present icon must carry
        // both url and size, or the catch below skips the whole option.
        if (option.has("icon") && !option.isNull("icon")) {
          iconJson = option.getJSONObject("icon");
        }
        String icon = iconJson != null ? iconJson.getString("url") : "";
        int size = iconJson != null ? iconJson.getInt("size") : 0;
        // optionId and optionText are required: if either is absent, getString throws and this
        // option is not added.
        String id = option.getString("optionId");
        String text = option.getString("optionText");
        ChoiceOptionView optionView = new ChoiceOptionView(context, id, text, icon, size, optionId -> {
          selectOption(listener, pos, optionId);
        });
        optionsContainer.addView(optionView);
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }
    ProgressBar progressBar = this.findViewById(ViewIds.progressBar);
    int progressColor = SurveyStyle.parseColor(getContext(), SurveyStyle.progressValueColor,
        ResourceIds.defaultProgressValueColor);
    int progressBgColor = SurveyStyle.parseColor(getContext(), SurveyStyle.progressBackgroundColor,
        ResourceIds.defaultProgressBackgroundColor);
    SurveyStyle.tintProgress(progressBar, progressColor);
    SurveyStyle.tintProgressBackground(progressBar, progressBgColor);
    // Integer percentage with one extra slot in the divisor, so the bar never reaches 100: index 0
    // of 4 questions gives 1*100/5 = 20, and the last (index 3) gives 4*100/5 = 80.
    progressBar.setProgress(((pos + 1) * 100 / (questions.size() + 1)));
    // Runs after every view it gets has its content and visibility set; null goes in the button
    // slot because this layout has no submit button.
    StoryViewBinder.applyMargins(container, title, description, progressBar, null, btnSkip, imageView);
    StoryViewBinder.hideEmptyTexts(this.question, title, description);
  }

  private void skip(AnswerListener listener, Integer position, View v) {

    // A skip passes true and an empty answer list, where an answer passes false.
    listener.onAnswer(question.type, position, true, new ArrayList<>());
  }

  private void selectOption(AnswerListener listener, Integer position, String optionId) {
    // A single-choice answer is a one-element list holding only the tapped option's id.
    List<String> answer = new ArrayList<>();
    answer.add(optionId);
    listener.onAnswer(question.type, position, false, answer);
  }
}
