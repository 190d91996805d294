/*
 * Builds a single-choice option row: background, icon and label are set once in the constructor
 * with the plain option border, and the row's look does not change afterwards. The row keeps no
 * selected state; a tap only forwards its option id to the SelectListener, and the owner decides
 * what follows.
 */
package app.options;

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

/**
 * One row of a single-choice question: an optional icon and the option text. A tap reports the
 * option id at once.
 */
public class ChoiceOptionView extends LinearLayout {

    /**
     * Implemented by the owner of the rows; it receives the id that was passed to the row's
     * constructor.
     */
    public interface SelectListener {
        void onSelected(String optionId);
    }

    public final String optionId;

    public ChoiceOptionView(Context context, String optionId, String text, String iconUrl, int iconSize,
                            SelectListener listener) {
        super(context);
        this.optionId = optionId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int border = SurveyStyle.parseColor(context, SurveyStyle.optionBorderColor, ResourceIds.defaultOptionBorderColor);
        int fill = SurveyStyle.parseColor(context, SurveyStyle.optionBackgroundColor, ResourceIds.defaultOptionBackgroundColor);
        int textColor = SurveyStyle.parseColor(context, SurveyStyle.optionTextColor, ResourceIds.defaultOptionTextColor);
        // The border width is fixed at 1, unlike a multiple-choice row, which widens its border
        // when selected.
        setBackground(SurveyStyle.getRoundedBorderedDrawable(context, DrawableIds.optionsBackground, border, 1, fill,
                SurveyStyle.studyOptionStyle.cornerRadius));
        if (iconUrl != null && !iconUrl.isEmpty()) {
            ImageView icon = new ImageView(context);
            int px = (int) StoryUtils.dpToPx(iconSize);
            icon.setLayoutParams(new LayoutParams(px, px));
            StoryUtils.loadImage(iconUrl, context, icon);
            addView(icon);
        }
        TextView label = new TextView(context);
        label.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        StoryViewBinder.styleText(label, text, textColor, "TEXT_TYPE_OPTION_TEXT");
        label.setText(text);
        addView(label);
        StoryViewBinder.applyDefaultSpacing(this, false);
        // listener must be non-null: it is invoked directly on every tap, with no check.
        setOnClickListener(v -> listener.onSelected(optionId));
    }
}
