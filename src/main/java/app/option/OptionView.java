/*
 * Builds a selectable row for a step that accepts several answers: an optional icon, a label
 * taking the remaining width, and a rounded bordered background. Selection lives in the view's own
 * selected flag, which paint reads to pick the border colour and width. After each toggle the
 * step's ButtonRefresher is told, so it can re-check its submit button.
 */
package app.option;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.ResourceIds;
import app.player.StoryUtils;
import app.story.StoryViewBinder;
import app.story.SurveyStyle;
import app.survey.StepView;

/**
 * One toggle row of a multiple-choice step. A tap flips its selected state and its border, then
 * lets the step refresh its submit button.
 */
public class OptionView extends LinearLayout {

    public final String optionId;

    public OptionView(Context context, String optionId, String text, String iconUrl, int iconSize,
                      StepView.ButtonRefresher refresher) {
        super(context);
        this.optionId = optionId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The icon is added only for a non-empty URL; iconSize goes through StoryUtils.dpToPx
        // before it sizes the square image.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            ImageView icon = new ImageView(context);
            int px = (int) StoryUtils.dpToPx(iconSize);
            icon.setLayoutParams(new LayoutParams(px, px));
            StoryUtils.loadImage(iconUrl, context, icon);
            addView(icon);
        }
        TextView label = new TextView(context);
        // Zero width with weight 1 lets the label fill whatever space the icon leaves.
        label.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        int textColor = SurveyStyle.parseColor(context, SurveyStyle.optionTextColor, ResourceIds.defaultOptionTextColor);
        StoryViewBinder.styleText(label, text, textColor, "TEXT_TYPE_OPTION_TEXT");
        label.setText(text);
        addView(label);
        StoryViewBinder.applyDefaultSpacing(this, false);
        // Painted once here so the row starts with the unselected border of width 1 before any
        // tap.
        paint();
        // Toggle, repaint, then refresh, in that order, so the refresher sees the new selected
        // state; refresher may be null.
        setOnClickListener(v -> {
            setSelected(!isSelected());
            paint();
            if (refresher != null) refresher.refresh();
        });
    }

    public String getOptionId() {
        return optionId;
    }

    /**
     * Selected rows get the selected border colour at width 2, others the plain option border at
     * width 1; the fill is the same either way, and each colour is read through
     * SurveyStyle.parseColor with a resource id as its default.
     */
    private void paint() {
        Context context = getContext();
        int border = isSelected()
                ? SurveyStyle.parseColor(context, SurveyStyle.studyOptionStyle.selectedBorderColor, ResourceIds.defaultOptionTextColor)
                : SurveyStyle.parseColor(context, SurveyStyle.optionBorderColor, ResourceIds.defaultOptionBorderColor);
        int fill = SurveyStyle.parseColor(context, SurveyStyle.optionBackgroundColor, ResourceIds.defaultOptionBackgroundColor);
        setBackground(SurveyStyle.getRoundedBorderedDrawable(context, DrawableIds.optionsBackground, border,
                isSelected() ? 2 : 1, fill, SurveyStyle.studyOptionStyle.cornerRadius));
    }
}
