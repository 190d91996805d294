/*
 * Builds one rating-scale survey question as a row of numbered cells and reports the chosen value
 * through an AnswerListener. The constructor inflates the rating layout and styles the card,
 * media, title, description, progress bar and scale labels. It then adds one tappable cell per
 * value from scaleRangeStart to scaleRangeEnd, each with a ScaleOptionClickListener. Option taps
 * enter through the static handleItemClick, which hands them to onItemClick; that gives the cell
 * its selected look and after 500 ms has submitRating send the value. The skip button reports the
 * question through submitSkip with no options, and answered is the one flag shared across taps.
 */
package app.survey;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.listener.AnswerListener;
import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.ResourceIds;
import app.core.ViewIds;
import app.player.StoryUtils;
import app.story.DrawableFactory;
import app.story.StoryViewBinder;
import app.story.SurveyStyle;

import java.util.ArrayList;
import java.util.List;

import story.model.SurveyQuestion;

public class ScaleRatingView extends LinearLayout {
  public SurveyQuestion item;
  public AnswerListener callback;
  public Integer position;
  // Set by the first tap; later taps are ignored, so one answer is sent.
  public boolean answered = false;

  /**
   * pos must be a valid index into items; the list is otherwise used only to size the progress bar.
   * description, minLabel and maxLabel are compared with equals, so they must be non-null or
   * construction throws.
   */
  public ScaleRatingView(
      Context context,
      final Integer pos,
      List<SurveyQuestion> items,
      final AnswerListener listener,
      Boolean hideBranding) {
    super(context);
    this.callback = listener;
    this.position = pos;
    // pos is unboxed for get, so a null pos throws NullPointerException and one outside
    // 0..items.size()-1 throws IndexOutOfBoundsException before any view exists.
    this.item = items.get(pos);

    // inflate attaches the rating layout to this view, and every findViewById call below depends
    // on it; lookups placed before it would return null.
    inflate(context, LayoutIds.surveyRatingLayout, this);
    final LinearLayout container = findViewById(ViewIds.questionContainer);
    int backgroundColor =
        SurveyStyle.parseColor(
            getContext(), SurveyStyle.backgroundColor, ResourceIds.defaultBackgroundColor);
    container.setBackground(
        DrawableFactory.createRoundedBackground(SurveyStyle.backgroundRadius, backgroundColor));

    ImageView skipButton = findViewById(ViewIds.skipButton);

    // Skipping reports at once, without the 500 ms delay a rating waits for.
    skipButton.setOnClickListener(v -> submitSkip(listener, pos, v));

    int descriptionTextColor =
        SurveyStyle.parseColor(
            getContext(), SurveyStyle.descriptionColor, ResourceIds.defaultDescriptionColor);
    skipButton.setImageDrawable(
        SurveyStyle.getTintedDrawable(
            getContext(), DrawableIds.closeIcon, descriptionTextColor));

    if (this.item.disableDismiss) {
      skipButton.setVisibility(View.GONE);
    }

    ImageView imageView = findViewById(ViewIds.questionImage);

    // A non-empty imageUrl shows the image; otherwise the image view is hidden and the question's
    // video or animation is bound instead.
    if (this.item.imageUrl != null && !this.item.imageUrl.isEmpty()) {
      // imageWidth is in dp and converted to pixels; a result of zero or less leaves the layout's
      // own width, so an imageWidth of 0 keeps the default size.
      int requestedImageWidth = (int) StoryUtils.dpToPx(this.item.imageWidth);

      if (requestedImageWidth > 0) {
        imageView.getLayoutParams().width = requestedImageWidth;
      }

      StoryUtils.loadImage(this.item.imageUrl, context, imageView);
      imageView.setVisibility(View.VISIBLE);

    } else {
      imageView.setVisibility(View.GONE);

      StoryViewBinder.bindVideo(
          context,
          findViewById(ViewIds.animationContainer),
          findViewById(ViewIds.animationView),
          this.item);
    }

    TextView titleView = findViewById(ViewIds.titleText);
    int titleTextColor =
        SurveyStyle.parseColor(
            getContext(), SurveyStyle.titleColor, ResourceIds.defaultTitleColor);
    StoryViewBinder.styleText(
        titleView, this.item.text, titleTextColor, "TEXT_TYPE_TITLE");
    // The text styled above from item.text is then replaced by the title that buildTitle assembles
    // for the question.
    titleView.setText(StoryViewBinder.buildTitle(context, this.item));

    TextView descriptionView = findViewById(ViewIds.descriptionText);
    StoryViewBinder.styleText(
        descriptionView,
        this.item.description,
        descriptionTextColor,
        "TEXT_TYPE_DESCRIPTION");

    // An empty description removes its view from the layout instead of leaving a blank line.
    if (this.item.description.equals("")) {
      descriptionView.setVisibility(View.GONE);
    } else {
      descriptionView.setText(this.item.description);
    }

    final ProgressBar progressBar = findViewById(ViewIds.progressBar);

    int progressValueColor =
        SurveyStyle.parseColor(
            getContext(), SurveyStyle.progressValueColor, ResourceIds.defaultProgressValueColor);
    int progressBackgroundColor =
        SurveyStyle.parseColor(
            getContext(),
            SurveyStyle.progressBackgroundColor,
            ResourceIds.defaultProgressBackgroundColor);

    SurveyStyle.tintProgress(progressBar, progressValueColor);
    SurveyStyle.tintProgressBackground(progressBar, progressBackgroundColor);

    // Progress counts the current question out of items.size()+1 with integer division: with 4
    // questions, position 0 gives 1*100/5 = 20 and the last, position 3, gives 4*100/5 = 80, so
    // the bar never reaches 100 here.
    progressBar.setProgress((pos + 1) * 100 / (items.size() + 1));

    TextView counterView = findViewById(ViewIds.counterText);
    counterView.setTextColor(descriptionTextColor);

    if (hideBranding) {
      counterView.setVisibility(View.GONE);
    }

    LinearLayout optionsLayout = findViewById(ViewIds.optionsLayout);
    optionsLayout.setBackground(
        SurveyStyle.getCornerDrawable(context, DrawableIds.optionsBackground, 5));

    LinearLayout scaleLabels = findViewById(ViewIds.scaleLabels);
    TextView minView = findViewById(ViewIds.minLabel);
    TextView maxView = findViewById(ViewIds.maxLabel);

    final int optionTextColor =
        SurveyStyle.parseColor(
            getContext(), SurveyStyle.optionTextColor, ResourceIds.defaultOptionTextColor);
    final int optionBorderColor =
        SurveyStyle.parseColor(
            getContext(), SurveyStyle.optionBorderColor, ResourceIds.defaultOptionBorderColor);
    final int optionBackgroundColor =
        SurveyStyle.parseColor(
            getContext(),
            SurveyStyle.optionBackgroundColor,
            ResourceIds.defaultOptionBackgroundColor);
    // borderColor is the outline a tapped cell gets in its selected look, not the border of
    // unselected cells.
    final int borderColor =
        SurveyStyle.parseColor(
            getContext(),
            SurveyStyle.studyOptionStyle.selectedBorderColor,
            ResourceIds.defaultOptionTextColor);

    // The label row shows only when both lowLabel and highLabel are non-empty; if either is empty
    // the whole row is hidden, though both views are still styled below.
    if (this.item.lowLabel.equals("") || this.item.highLabel.equals("")) {
      scaleLabels.setVisibility(View.GONE);
    } else {
      minView.setText(this.item.lowLabel);
      maxView.setText(this.item.highLabel);
    }

    StoryViewBinder.styleText(
        minView, this.item.lowLabel, optionTextColor, "TEXT_TYPE_OPTION_TEXT");
    StoryViewBinder.styleText(
        maxView, this.item.highLabel, optionTextColor, "TEXT_TYPE_OPTION_TEXT");

    // END gravity pushes the high label's text to the trailing edge of its view, opposite the low
    // label.
    maxView.setGravity(Gravity.END);

    float density = context.getResources().getDisplayMetrics().density;
    // Converts 60 dp to pixels, rounding to nearest: at density 2.75, 60*2.75 + 0.5 = 165.5,
    // truncated to 165 px.
    int buttonHeight = (int) (60 * density + 0.5f);

    // A 0..10 scale may be drawn with per-range colours instead of the plain option style
    boolean rangeColored =
        this.item.isColored && this.item.scaleRangeStart == 0 && this.item.scaleRangeEnd == 10;

    // One cell per integer from scaleRangeStart to scaleRangeEnd inclusive: 1..5 gives five cells,
    // 0..10 gives eleven, and a start above the end gives none.
    for (int i = this.item.scaleRangeStart; i <= this.item.scaleRangeEnd; i++) {
      final TextView textView = new TextView(context);
      // Height is fixed at the 60 dp computed above; weight 1 gives every cell an equal share of
      // the row's spare width.
      LinearLayout.LayoutParams params =
          new LayoutParams(
              LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight, 1f);
      textView.setLayoutParams(params);
      textView.setText(String.valueOf(i));
      textView.setTextColor(optionTextColor);
      textView.setGravity(Gravity.CENTER);
      textView.setTextSize(
          TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_SP,
              5,
              getResources().getDisplayMetrics()));

      // The first and last values get end-cap shapes and the rest a middle shape; if start equals
      // end, the single cell takes the first shape.
      if (i == this.item.scaleRangeStart) {
        textView.setBackground(
            SurveyStyle.getBorderedDrawable(
                getContext(),
                DrawableIds.optionFirst,
                optionBorderColor,
                1,
                optionBackgroundColor));
      } else if (i == this.item.scaleRangeEnd) {
        textView.setBackground(
            SurveyStyle.getBorderedDrawable(
                getContext(),
                DrawableIds.optionLast,
                optionBorderColor,
                1,
                optionBackgroundColor));
      } else {
        textView.setBackground(
            SurveyStyle.getBorderedDrawable(
                getContext(),
                DrawableIds.optionMiddle,
                optionBorderColor,
                1,
                optionBackgroundColor));
      }

      // In range-coloured mode the plain background just set is replaced: white text, a fill from
      // the value's range and a border in the card background colour.
      if (rangeColored) {
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                6,
                getResources().getDisplayMetrics()));

        int selectedBackgroundColor;

        // Values 0..6 use detractorColor, 7..8 passiveColor and 9..10 promoterColor, so 7 falls to
        // the second branch. Color.parseColor throws IllegalArgumentException on a string it
        // cannot parse.
        if (i <= 6) {
          selectedBackgroundColor =
              Color.parseColor(this.item.detractorColor);
        } else if (i <= 8) {
          selectedBackgroundColor =
              Color.parseColor(this.item.passiveColor);
        } else {
          selectedBackgroundColor =
              Color.parseColor(this.item.promoterColor);
        }

        int drawable = DrawableIds.optionMiddle;

        if (i == this.item.scaleRangeStart) {
          drawable = DrawableIds.optionFirst;
        } else if (i == this.item.scaleRangeEnd) {
          drawable = DrawableIds.optionLast;
        }

        textView.setBackground(
            SurveyStyle.getBorderedDrawable(
                getContext(),
                drawable,
                backgroundColor,
                1,
                selectedBackgroundColor));
      }

      // The listener receives the scale value i, not the cell's child index, plus the question
      // position pos; on a 1..5 scale the first cell carries 1.
      textView.setOnClickListener(
          new ScaleOptionClickListener(
              this,
              i,
              textView,
              borderColor,
              optionBackgroundColor,
              rangeColored,
              listener,
              pos));
      optionsLayout.addView(textView);
    }

    StoryViewBinder.applyMargins(
        container,
        titleView,
        descriptionView,
        progressBar,
        null,
        skipButton,
        imageView);

    StoryViewBinder.applyDefaultSpacing(optionsLayout, true);
    StoryViewBinder.applyDefaultSpacing(maxView, true);

    StoryViewBinder.applyDefaultSpacing(minView, true);

    StoryViewBinder.hideEmptyTexts(
        this.item, titleView, descriptionView);
  }

  // Entry point for the option click listener
  public static void handleItemClick(
      ScaleRatingView view,
      int pos,
      TextView current,
      int borderColor,
      int backgroundColor,
      boolean rangeColored,
      AnswerListener callback,
      Integer position,
      View v) {
    // Forwards to the private onItemClick, which code outside this class can reach only through
    // here.
    view.onItemClick(pos, current, borderColor, backgroundColor, rangeColored, callback, position, v);
  }

  /**
   * Only the first tapped cell takes the selected look and is reported.
   */
  private void onItemClick(
      int pos,
      TextView current,
      int borderColor,
      int backgroundColor,
      boolean rangeColored,
      AnswerListener callback,
      Integer position,
      View v) {
    // The flag is set before any drawing or scheduling, so a second tap returns here even while
    // the first answer is still waiting on its delay.
    if (answered) return;
    answered = true;
    // Picks the selected shape by the same first, last and middle rule used at construction,
    // outlined in borderColor.
    if (pos == this.item.scaleRangeStart) {
      current.setBackground(
          SurveyStyle.getBorderedDrawable(
              this.getContext(),
              DrawableIds.optionFirstSelected,
              borderColor,
              1,
              backgroundColor));
    } else if (pos == this.item.scaleRangeEnd) {
      current.setBackground(
          SurveyStyle.getBorderedDrawable(
              this.getContext(),
              DrawableIds.optionLastSelected,
              borderColor,
              1,
              backgroundColor));
    } else {
      current.setBackground(
          SurveyStyle.getBorderedDrawable(
              this.getContext(),
              DrawableIds.optionMiddleSelected,
              borderColor,
              1,
              backgroundColor));
    }

    // In range-coloured mode the selected look is replaced by one whose border and fill are both
    // the value's range colour, so tapping 8 turns that cell solid passiveColor.
    if (rangeColored) {
      int selectedBackgroundColor;

      if (pos <= 6) {
        selectedBackgroundColor =
            Color.parseColor(this.item.detractorColor);
      } else if (pos <= 8) {
        selectedBackgroundColor =
            Color.parseColor(this.item.passiveColor);
      } else {
        selectedBackgroundColor =
            Color.parseColor(this.item.promoterColor);
      }

      int drawable = DrawableIds.optionMiddle;

      if (pos == this.item.scaleRangeStart) {
        drawable = DrawableIds.optionFirst;
      } else if (pos == this.item.scaleRangeEnd) {
        drawable = DrawableIds.optionLast;
      }

      current.setBackground(
          SurveyStyle.getBorderedDrawable(
              this.getContext(),
              drawable,
              selectedBackgroundColor,
              1,
              selectedBackgroundColor));
    }

    // The no-argument Handler binds to the calling thread's looper, which is the UI thread that
    // clicks arrive on. Only the first tap gets here, so one report is scheduled.

    // Let the selection state show briefly before reporting the answer
    new Handler().postDelayed(() -> submitRating(
        pos,
        callback, position), 500);
  }

  /**
   * Reports the tapped scale value as the single selected option with false as the flag; tapping 7
   * sends the list ["7"].
   */
  private void submitRating(
      int pos, AnswerListener listener, Integer position) {
    List<String> selectedOptions = new ArrayList<>();
    selectedOptions.add(String.valueOf(pos));
    listener.onAnswer(
        this.item.id, position, false, selectedOptions);
  }

  /**
   * Reports the question with the flag set to true and an empty option list, the form a skip
   * takes, where a rating sends false and one value.
   */
  private void submitSkip(
      AnswerListener listener, Integer position, View v) {
    listener.onAnswer(
        this.item.id, position, true, new ArrayList<>());
  }
}
