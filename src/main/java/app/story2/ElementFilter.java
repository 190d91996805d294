/*
 * Builds a horizontally scrolling row of story items for a widget's placement. The constructor
 * starts fetchStories with the placement's parsed story ids, and bind fills the row when the reply
 * arrives on the main thread. Each item's click stores the item in opened and opens the story
 * dialog with this view as the dismiss listener, so onDismiss can fade that item.
 */
package app.story2;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.core.EventCampaignTrigger;
import app.player.StoryUtils;
import app.story.DrawableFactory;
import story.model.LottieSettings;
import story.model.StoryRequest;
import story.model.WidgetConfig;

/**
 * The STORIES tray of an embedded widget: one thumbnail and title per story of the placement. A
 * tap opens the story dialog on that story; a story that was opened is dimmed once the dialog
 * closes.
 */
public class ElementFilter extends HorizontalScrollView implements StoryWidget.DismissListener {

    /**
     * Holds one vertical item per story and is the scroll view's only child.
     */
    public final LinearLayout row;
    /**
     * The item last tapped; set before the dialog opens and read by onDismiss.
     */
    public View opened;

    public ElementFilter(Context context, WidgetConfig widgetConfig) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        StoryLauncher.fetchStories(DrawableFactory.parseStoryIds(widgetConfig.placement.storyIds), this::bind);
    }

    public void bind(List<StoryRequest> stories, LottieSettings settings) {
        // Cleared first, so a second bind replaces the items instead of appending.
        row.removeAllViews();
        // A 64dp thumbnail side; size / 8 gives each item about 8dp of padding on left and right.
        int size = (int) StoryUtils.dpToPx(64);
        for (int i = 0; i < stories.size(); i++) {
            StoryRequest story = stories.get(i);
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(size / 8, 0, size / 8, 0);
            ImageView thumb = new ImageView(getContext());
            thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            StoryUtils.loadImage(story.imageUrl, getContext(), thumb);
            TextView title = new TextView(getContext());
            title.setText(story.title);
            title.setGravity(Gravity.CENTER);
            item.addView(thumb);
            item.addView(title);
            // Copied to a final local so the click lambda opens the dialog at this story's
            // position.
            final int index = i;
            item.setOnClickListener(v -> {
                Activity activity = EventCampaignTrigger.findActivity(getContext());
                // Without a hosting activity the tap does nothing and opened keeps its previous
                // value.
                if (activity == null) return;
                opened = v;
                StoryLauncher.open(activity, stories, index, settings, this);
            });
            row.addView(item);
        }
    }

    @Override
    public void onDismiss() {
        // Alpha 0.6 dims only the last opened item; items dimmed earlier keep their alpha.
        if (opened != null) opened.setAlpha(0.6f);
    }
}
