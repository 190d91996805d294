/*
 * Keeps a list of item views and moves one at a time into the page frame, rebuilding the dot row
 * on each show. selected is the shared position: a tap on the page and the advance runnable both
 * call show(selected + 1), which wraps around. Auto-advance is posted when the view is attached,
 * each run posts the next, and detaching removes the pending one.
 */
package carousel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.player.StoryUtils;
import story.model.AdData;
import story.model.CarouselConfig;

import java.util.List;

/**
 * Shows one of its item views at a time, with a row of dots below telling which; the carousel's
 * settings give the dot sizes and colours and whether it moves on by itself. A tap moves on.
 */
public class CarouselView extends LinearLayout {
    public final CarouselConfig config;
    public final List<View> items;
    public final FrameLayout page;
    public final LinearLayout indicators;
    /**
     * Lies in 0 to items.size() - 1 once show has run with a non-empty list.
     */
    public int selected;
    /**
     * Shows the next item and schedules another run, so auto-scroll keeps going while the view is
     * attached.
     */
    public final Runnable advance = () -> {
        show(selected + 1);
        scheduleNext();
    };

    public CarouselView(Context context, AdData adData, List<View> items) {
        super(context);
        setOrientation(VERTICAL);
        this.config = adData.carouselSettings;
        this.items = items;
        page = new FrameLayout(context);
        addView(page, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        indicators = new LinearLayout(context);
        indicators.setOrientation(HORIZONTAL);
        LayoutParams ip = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ip.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        ip.setMargins(0, (int) StoryUtils.dpToPx(config.indicatorTopMargin), 0, (int) StoryUtils.dpToPx(config.indicatorBottomMargin));
        // The dot row is always built and filled, but it is only added to the layout when
        // showIndicators is set.
        if (config.showIndicators) addView(indicators, ip);
        page.setOnClickListener(v -> show(selected + 1));
        // The configured start index is clamped into range: 7 with 3 items starts at 2, and -1
        // starts at 0.
        show(items.isEmpty() ? 0 : Math.min(Math.max(config.selectedIndex, 0), items.size() - 1));
    }

    public void show(int index) {
        if (items.isEmpty()) return;
        // The modulo wraps past the end: with 3 items, index 3 shows item 0.
        selected = index % items.size();
        page.removeAllViews();
        View item = items.get(selected);
        // A view can have only one parent, so the item is removed from wherever it is before it is
        // added to page.
        if (item.getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) item.getParent()).removeView(item);
        page.addView(item);
        indicators.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            boolean active = i == selected;
            int size = (int) StoryUtils.dpToPx(active ? config.activeSize : config.inactiveSize);
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
            shape.setColor(Color.parseColor(active ? config.activeColor : config.inactiveColor));
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.gravity = android.view.Gravity.CENTER_VERTICAL;
            // Spacing goes before every dot except the first.
            if (i > 0) lp.leftMargin = (int) StoryUtils.dpToPx(config.indicatorSpacing);
            indicators.addView(dot, lp);
        }
    }

    public void scheduleNext() {
        // Nothing is scheduled for one item or when autoScroll is off; postDelayed takes the delay
        // in milliseconds.
        if (config.autoScroll && items.size() > 1) postDelayed(advance, config.autoScrollDelay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending advance stops it from running, and from posting the next one, after
        // the view leaves the window.
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
