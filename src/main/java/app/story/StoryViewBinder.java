/*
 * Applies the survey style settings to question views: titles, spacing, buttons, texts and video
 * content. Margins and paddings all come from four-value dp arrays through setMargins and
 * setPadding, and colors are parsed from SurveyStyle with a resource fallback. For video
 * questions, bindVideo sizes the container and shows a loading animation, then uses StoryPreloader
 * to read the video metadata, and adds the built preview on the UI thread once that is done.
 */
package app.story;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.player.StoryUtils;
import app.player.ViewBuilder;
import story.model.AdData;
import story.model.FontSpec;
import story.model.SurveyQuestion;
import story.model.TextStyle;

import java.util.Arrays;

/**
 * This file handles Binding of the story data to the view
 */
public class StoryViewBinder {
    public static CharSequence buildTitle(Context context, SurveyQuestion surveyQuestion) {
        // A mandatory question gets a trailing asterisk in its own color. For the text "Age" the
        // result is "Age*" with the span covering index 3 to 4. If styling fails, the plain text
        // is returned.
        if (surveyQuestion.isMandatory) {
            try {
                SpannableString spannableString = new SpannableString(surveyQuestion.text + "*");
                int asteriskStartIndex = surveyQuestion.text.length();
                ForegroundColorSpan asteriskSpan = new ForegroundColorSpan(SurveyStyle.parseColor(context, SurveyStyle.asteriskColor, ResourceIds.asteriskColor));
                spannableString.setSpan(asteriskSpan, asteriskStartIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return surveyQuestion.text;
    }

    public static void bindVideo(Context context, LinearLayout layout, LottieAnimationView splashAnimator, SurveyQuestion question) {
        if (question == null || question.content == null)
            return;
        if (question.content.layoutType.equals("VIDEO")) {
            sizeVideoLayout(context, layout, splashAnimator, question);

            // Metadata is loaded asynchronously, so the preview is built in the callback and
            // posted to the views' threads, which also hides the loading animation.
            StoryPreloader.loadVideoMetadata(context, Arrays.asList(question.content), new StoryPreloader.LoadCallback() {
                @Override
                public void onComplete() {
                    View view = ViewBuilder.buildPreview(context, question);
                    if (view != null) {
                        splashAnimator.post(() -> splashAnimator.setVisibility(View.GONE));
                        layout.post(() -> layout.addView(view));
                    }
                }
            });
            if (layout != null)
                setMargins(layout, SurveyStyle.contentMargin);
        } else {
            // Non-video content is built and added right away, and margins are set only when a
            // view was built.
            View contentView = ViewBuilder.buildPreview(context, question);
            if (contentView != null) {
                layout.addView(contentView);
                setMargins(layout, SurveyStyle.contentMargin);
            }
        }
    }

    /**
     * Applies margins and paddings to the Story views
     */
    public static void applyMargins(View rootView,
                                    View titleView,
                                    View descriptionView,
                                    View progressBarFrame,
                                    View optionContainer,
                                    View closeButton,
                                    View contentFrame) {
        // Each view is optional and styled only when present; the option container gets both a
        // margin and a padding.
        if (rootView != null)
            setPadding(rootView, SurveyStyle.backgroundPadding);
        if (titleView != null)
            setMargins(titleView, SurveyStyle.titleMargin);
        if (descriptionView != null)
            setMargins(descriptionView, SurveyStyle.descriptionMargin);
        if (progressBarFrame != null)
            setMargins(progressBarFrame, SurveyStyle.progressMargin);
        if (optionContainer != null) {
            setMargins(optionContainer, SurveyStyle.buttonMargin);
            setPadding(optionContainer, SurveyStyle.buttonPadding);
        }
        if (closeButton != null)
            setMargins(closeButton, SurveyStyle.closeButtonMargin);
        if (contentFrame != null)
            setMargins(contentFrame, SurveyStyle.contentMargin);
    }

    public static void applyDefaultSpacing(View questionView, boolean applyMargin) {
        if (questionView == null)
            return;
        try {
            // The margin is always applied, and the padding is added only when applyMargin is
            // false.
            setMargins(questionView, SurveyStyle.optionMargin);
            if (!applyMargin)
                setPadding(questionView, SurveyStyle.optionPadding);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMargins(View view, float[] spacing) {
        if (view == null)
            return;
        try {
            // The spacing array is read as top, right, bottom, left and converted from dp to
            // pixels, with each value truncated to an int. For example, {8, 4, 8, 4} gives a left
            // margin of 4 dp and a top margin of 8 dp. If the view's layout params are not margin
            // params, the cast fails and the error is printed.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins((int) StoryUtils.dpToPx(spacing[3]), (int) StoryUtils.dpToPx(spacing[0]), (int) StoryUtils.dpToPx(spacing[1]), (int) StoryUtils.dpToPx(spacing[2]));
            view.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPadding(View view, float[] spacing) {
        if (view == null)
            return;
        // Uses the same top, right, bottom, left order as setMargins, but has no try block, so a
        // short array throws to the caller.
        view.setPadding((int) StoryUtils.dpToPx(spacing[3]), (int) StoryUtils.dpToPx(spacing[0]), (int) StoryUtils.dpToPx(spacing[1]), (int) StoryUtils.dpToPx(spacing[2]));
    }

    public static void hideText(TextView titleView) {
        try {
            // The view is collapsed to zero height and its margins are set to zero, so it takes no
            // space.
            titleView.setHeight(0);
            setMargins(titleView, new float[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the enabled state, background and text color of a button
     */
    public static void styleButton(TextView button, Boolean isEnabled) {
        button.setEnabled(isEnabled);
        // The enabled colors are the default and are replaced by the disabled colors when the
        // button is disabled; the fill goes onto a rounded drawable with the button style's corner
        // radius.
        int fillColor = SurveyStyle.parseColor(button.getContext(), SurveyStyle.buttonBackgroundColor, ResourceIds.buttonBackgroundColor);
        int textColor = SurveyStyle.parseColor(button.getContext(), SurveyStyle.buttonTextColor, ResourceIds.buttonTextColor);
        if (!isEnabled) {
            fillColor = SurveyStyle.parseColor(button.getContext(), SurveyStyle.disabledButtonBackgroundColor, ResourceIds.disabledButtonBackgroundColor);
            textColor = SurveyStyle.parseColor(button.getContext(), SurveyStyle.disabledButtonTextColor, ResourceIds.disabledButtonTextColor);
        }
        GradientDrawable gradientDrawable = (GradientDrawable) SurveyStyle.getRoundedStrokedDrawable(button.getContext(), DrawableIds.roundedBackground, SurveyStyle.studyButtonStyle.cornerRadius, fillColor, 0, 0);
        button.setBackground(gradientDrawable);
        button.setTextColor(textColor);
    }

    //String type: TITLE/ DESCRIPTION/ OPTION/ BUTTON
    public static void styleText(TextView optionView, String text, int color, String type) {
        TextStyle textStyle;
        // Each type uses a clone of its shared style, so changes made here do not change
        // SurveyStyle. An unknown type leaves the view unchanged.
        switch (type) {
            case "TEXT_TYPE_OPTION_TEXT":
                textStyle = SurveyStyle.studyOptionStyle.clone();
                textStyle.prefix = "";
                break;
            case "TEXT_TYPE_TITLE":
                textStyle = SurveyStyle.studyTitleStyle.clone();
                break;
            case "TEXT_TYPE_DESCRIPTION":
                textStyle = SurveyStyle.studyDescriptionStyle.clone();
                break;
            case "TEXT_TYPE_BUTTON_TEXt":
                textStyle = SurveyStyle.studyButtonStyle.clone();
                break;
            default:
                return;
        }
        textStyle.fontName = "";
        boolean externalFont = new FontSpec(textStyle).hasFont();
        // Without an external font only the color is set; otherwise the full text style and the
        // text are applied through ViewBuilder.
        if (!externalFont)
            optionView.setTextColor(color);
        else ViewBuilder.styleTextView(optionView.getContext(), new AdData(), textStyle, optionView, text, false);
    }

    public static void hideEmptyTexts(SurveyQuestion question, TextView titleView, TextView descriptionView) {
        if (question == null)
            return;
        // An empty title or description is collapsed so that it leaves no gap in the layout.
        if (question.text.isEmpty()) {
            hideText(titleView);
        }
        if (question.description.isEmpty()) {
            hideText(descriptionView);
        }
    }

    public static void sizeVideoLayout(Context context, LinearLayout layout, LottieAnimationView splashAnimator, SurveyQuestion question) {
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // The container takes the content's width and height in dp and a black background while
        // the video loads.
        layoutParams.width = (int) StoryUtils.dpToPx(question.content.width);
        layoutParams.height = (int) StoryUtils.dpToPx(question.content.height);

        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(layoutParams);

        // The loader is shown only when a loading lottie is set: it loops forever, is centered,
        // and is loaderSize dp on each side.
        if (!question.content.videoSettings.loadingLottie.isEmpty()) {
            splashAnimator.setRepeatCount(LottieDrawable.INFINITE);
            LottieLoader.load(context, splashAnimator, question.content.videoSettings.loadingLottie);
            LinearLayout.LayoutParams loaderParams = new LinearLayout.LayoutParams((int) StoryUtils.dpToPx(question.content.videoSettings.loaderSize), (int) StoryUtils.dpToPx(question.content.videoSettings.loaderSize));
            loaderParams.gravity = Gravity.CENTER;
            splashAnimator.setLayoutParams(loaderParams);
            splashAnimator.playAnimation();
        }
    }
}
