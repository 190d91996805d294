package app.survey;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.ResourceIds;
import app.core.ViewIds;
import app.listener.AnswerListener;
import app.story.DrawableFactory;
import app.story.StoryViewBinder;
import app.story.SurveyStyle;

/**
 * Displays a styled “Thank You” screen with a tinted icon and notifies
 * the listener after a short delay.
 */

public class ThankYouView extends LinearLayout {

    /**
     * Constructs and binds all UI elements for the thank-you screen.
     *
     * @param context The context in which this view is created.
     * @param index Step index passed back to the listener.
     * @param thankyouText Text to display in the title.
     * @param listener Notified with a "thankyou" answer once the delay has passed.
     * @param hideBranding Whether to hide the branding line beneath the title.
     */
    public ThankYouView(
        final Context context, final Integer index,
        final String thankyouText, final AnswerListener listener, Boolean hideBranding
    ) {
        super(context);
        inflate(getContext(), LayoutIds.thankYouView, this);

        LinearLayout container = findViewById(ViewIds.thankYouContainer);
        int backgroundColor = SurveyStyle.parseColor(getContext(), SurveyStyle.backgroundColor, ResourceIds.defaultBackgroundColor);
        container.setBackground(DrawableFactory.createRoundedBackground(SurveyStyle.backgroundRadius, backgroundColor));

        TextView thankyouMessage = findViewById(ViewIds.thankYouTitle);
        int titleColor = SurveyStyle.parseColor(getContext(), SurveyStyle.titleColor, ResourceIds.defaultTitleColor);
        thankyouMessage.setTextColor(titleColor);
        StoryViewBinder.styleText(thankyouMessage, thankyouText,titleColor, "TEXT_TYPE_TITLE");
        thankyouMessage.setText(thankyouText);

        ImageView thankyouIcon = findViewById(ViewIds.thankYouIcon);
        thankyouIcon.setImageDrawable(SurveyStyle.getTintedDrawable(getContext(), DrawableIds.thankYouIcon, titleColor));

        TextView brandingText = findViewById(ViewIds.footerText);
        int descriptionColor = SurveyStyle.parseColor(getContext(), SurveyStyle.descriptionColor, ResourceIds.defaultDescriptionColor);
        brandingText.setTextColor(descriptionColor);
        if(hideBranding) brandingText.setVisibility(GONE);

        StoryViewBinder.applyMargins(container, null, null, null, null, null, null);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { listener.onAnswer("thankyou", index, true, null); }
        }, 1500);
    }

}
