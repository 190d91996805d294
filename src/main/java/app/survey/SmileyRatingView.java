/*
 * Builds one survey question answered by tapping one emoji in a row and reports the tapped cell's
 * index through an AnswerListener. The constructor inflates the same rating layout the scale
 * question uses, styles the card, media, title, description and progress bar, and hides the
 * scale-label row. It reads one emoji per entry of item.options and adds a cell for each, wired to
 * a RatingClickListener. handleItemClick passes a tap to onItemClick, which marks the cell as
 * selected and, after 500 ms, has submitRating send the index; the skip button reports the
 * question as skipped through submitSkip.
 */
package app.survey;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import story.model.SurveyQuestion;

public class SmileyRatingView extends LinearLayout {
    public SurveyQuestion item;
    public AnswerListener callback;
    public Integer position;
    // Set by the first tap; later taps are ignored, so one answer is sent.
    public boolean answered = false;

    /**
     * pos must be a valid index into items; the list is otherwise used only to size the progress
     * bar. description is compared with equals, so it must be non-null.
     */
    public SmileyRatingView(final Context context, final Integer pos, List<SurveyQuestion> items, final AnswerListener listener, Boolean hideBranding) {
        super(context);
        this.callback = listener;
        this.position = pos;
        // As in the scale view, a null pos or one outside items throws before anything is drawn.
        this.item = items.get(pos);

        // Uses the same rating layout as the scale question; the scale-label row it contains is
        // hidden further down.
        inflate(context, LayoutIds.surveyRatingLayout, this);

        final LinearLayout container = findViewById(ViewIds.questionContainer);

        int backgroundColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.backgroundColor,
                        ResourceIds.defaultBackgroundColor);

        container.setBackground(
                DrawableFactory.createRoundedBackground(
                        SurveyStyle.backgroundRadius,
                        backgroundColor));

        ImageView skipButton = findViewById(ViewIds.skipButton);

        // Skipping reports straight away, with none of the 500 ms delay used after a rating.
        skipButton.setOnClickListener(v -> submitSkip(listener, pos, v));

        // descriptionTextColor also tints the close icon and the counter text.
        int descriptionTextColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.descriptionColor,
                        ResourceIds.defaultDescriptionColor);

        skipButton.setImageDrawable(
                SurveyStyle.getTintedDrawable(
                        getContext(),
                        DrawableIds.closeIcon,
                        descriptionTextColor));

        if (this.item.disableDismiss) {
            skipButton.setVisibility(View.GONE);
        }

        ImageView imageView = findViewById(ViewIds.questionImage);

        // With an image URL the image is shown; without one the image view is hidden and the
        // question's video or animation is bound in its place.
        if (this.item.imageUrl != null && !this.item.imageUrl.isEmpty()) {
            int requestedImageWidth =
                    (int) StoryUtils.dpToPx(this.item.imageWidth);

            // imageWidth is converted from dp; zero or less keeps the layout's width.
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

        TextView titleText = findViewById(ViewIds.titleText);

        int titleTextColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.titleColor,
                        ResourceIds.defaultTitleColor);

        StoryViewBinder.styleText(
                titleText,
                this.item.text,
                titleTextColor,
                "TEXT_TYPE_TITLE");

        // buildTitle's result replaces the item.text just passed to styleText.
        titleText.setText(StoryViewBinder.buildTitle(context, this.item));

        TextView subTitleText = findViewById(ViewIds.descriptionText);

        StoryViewBinder.styleText(
                subTitleText,
                this.item.description,
                descriptionTextColor,
                "TEXT_TYPE_DESCRIPTION");

        // An empty description removes the view; a null one throws because equals is called on it.
        if (this.item.description.equals("")) {
            subTitleText.setVisibility(View.GONE);
        } else {
            subTitleText.setText(this.item.description);
        }

        final ProgressBar progressBar = findViewById(ViewIds.progressBar);

        int progressValueColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.progressValueColor,
                        ResourceIds.defaultProgressValueColor);

        int progressBackgroundColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.progressBackgroundColor,
                        ResourceIds.defaultProgressBackgroundColor);

        SurveyStyle.tintProgress(progressBar, progressValueColor);
        SurveyStyle.tintProgressBackground(progressBar, progressBackgroundColor);

        // Integer percentage of items.size()+1: question 2 of 3 (pos 1) shows 2*100/4 = 50.
        progressBar.setProgress((pos + 1) * 100 / (items.size() + 1));

        TextView counter = findViewById(ViewIds.counterText);
        counter.setTextColor(descriptionTextColor);

        // A null hideBranding would throw on unboxing.
        if (hideBranding) {
            counter.setVisibility(View.GONE);
        }

        LinearLayout options = findViewById(ViewIds.optionsLayout);

        options.setBackground(
                SurveyStyle.getCornerDrawable(
                        context,
                        DrawableIds.optionsBackground,
                        5));

        LinearLayout scaleDescription = findViewById(ViewIds.scaleLabels);

        // Smiley questions have no low and high labels, so this row is always hidden.
        scaleDescription.setVisibility(View.GONE);

        // Filled before any cell is built so that emojis.get(i) below lines up with option i; the
        // catch keeps the list the same length as options.
        ArrayList<String> emojis = new ArrayList<String>();

        // Collects one string per option from its "smiley" field. An option without that field is
        // logged and gets an empty cell.
        for (int i = 0; i < this.item.options.length(); i++) {
            try {
                emojis.add(this.item.options.getJSONObject(i).getString("smiley"));
            } catch (JSONException e) {
                e.printStackTrace();
                emojis.add("");
            }
        }

        final int optionTextColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.optionTextColor,
                        ResourceIds.defaultOptionTextColor);

        final int optionBorderColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.optionBorderColor,
                        ResourceIds.defaultOptionBorderColor);

        final int optionBackgroundColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.optionBackgroundColor,
                        ResourceIds.defaultOptionBackgroundColor);

        // pressedColor outlines a tapped cell; it reaches onItemClick through
        // RatingClickListener's color field.
        final int pressedColor =
                SurveyStyle.parseColor(
                        getContext(),
                        SurveyStyle.studyOptionStyle.selectedBorderColor,
                        ResourceIds.defaultOptionTextColor);

        float density = context.getResources().getDisplayMetrics().density;
        // 60 dp in pixels, rounded: at density 2, 60*2 + 0.5 = 120.5, truncated to 120.
        int height = (int) (60 * density + 0.5f);

        // One cell per entry in options; an empty array adds no cells.
        for (int i = 0; i < this.item.options.length(); i++) {
            final TextView textView = new TextView(context);
            // Weight 1 gives each emoji cell an equal share of the row's spare width at the fixed
            // 60 dp height.
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, 1);
            textView.setLayoutParams(params);
            // An option whose smiley could not be read shows as an empty cell that can still be
            // tapped.
            textView.setText(emojis.get(i));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
            textView.setTextColor(optionTextColor);

            // First and last options get end-cap shapes; a single option takes only the first
            // shape, and two options get first and last with no middle.
            if (i == 0) {
                textView.setBackground(
                        SurveyStyle.getBorderedDrawable(
                                getContext(),
                                DrawableIds.optionFirst,
                                optionBorderColor,
                                1,
                                optionBackgroundColor));
            } else if (i == this.item.options.length() - 1) {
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


            // The listener carries the option's index i and the question's position pos, so a tap
            // reports where the cell sits in the row, not its emoji.
            textView.setOnClickListener(new RatingClickListener(this, i, textView, pressedColor, optionBackgroundColor, listener, pos));
            options.addView(textView);

            // These calls sit inside the loop, so they run once per option after each cell is
            // added; with no options they do not run at all.
            StoryViewBinder.applyMargins(
                    container,
                    titleText,
                    subTitleText,
                    progressBar,
                    null,
                    skipButton,
                    imageView);

            StoryViewBinder.applyDefaultSpacing(options, true);

            StoryViewBinder.hideEmptyTexts(this.item, titleText, subTitleText);
        }
    }

    // Entry point for the option click listener
    public static void handleItemClick(
            SmileyRatingView view,
            int pos,
            TextView current,
            int pressedColor,
            int backgroundColor,
            AnswerListener callback,
            Integer position,
            View v) {
        // Forwards to the private onItemClick, which code outside this class can reach only
        // through here.
        view.onItemClick(pos, current, pressedColor, backgroundColor, callback, position, v);
    }

    private void onItemClick(
            int pos,
            TextView current,
            int pressedColor,
            int backgroundColor,
            AnswerListener callback,
            Integer position,
            View v) {
        // Setting the flag first means a quick second tap returns here before touching any
        // background.
        if (answered) return;
        answered = true;
        // The selected shape follows the same index rule as at construction, outlined in
        // pressedColor.
        if (pos == 0) {
            current.setBackground(
                    SurveyStyle.getBorderedDrawable(
                            this.getContext(),
                            DrawableIds.optionFirstSelected,
                            pressedColor,
                            1,
                            backgroundColor));
        } else if (pos == this.item.options.length() - 1) {
            current.setBackground(
                    SurveyStyle.getBorderedDrawable(
                            this.getContext(),
                            DrawableIds.optionLastSelected,
                            pressedColor,
                            1,
                            backgroundColor));
        } else {
            current.setBackground(
                    SurveyStyle.getBorderedDrawable(
                            this.getContext(),
                            DrawableIds.optionMiddleSelected,
                            pressedColor,
                            1,
                            backgroundColor));
        }

        // The no-argument Handler posts to the UI thread's looper that delivered the click. Only
        // the first tap gets here, so one report is scheduled.

        // Let the selection state show briefly before reporting the answer
        new Handler().postDelayed(() -> submitRating(pos, callback, position), 500);
    }

    /**
     * Sends the option index as a one-item list with false as the flag; tapping the third emoji
     * sends ["2"].
     */
    private void submitRating(
            int pos,
            AnswerListener listener,
            Integer position) {
        List<String> selectedOptions = new ArrayList<>();
        selectedOptions.add(String.valueOf(pos));
        listener.onAnswer(this.item.id, position, false, selectedOptions);
    }

    /**
     * Sends the flag as true with an empty option list, the form that marks a skip.
     */
    private void submitSkip(
            AnswerListener listener,
            Integer position,
            View v) {
        listener.onAnswer(
                this.item.id,
                position,
                true,
                new ArrayList<>());
    }
}
