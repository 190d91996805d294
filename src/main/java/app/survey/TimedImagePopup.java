/*
 * Shows a full-screen popup with one centred image on a coloured backdrop and, when a delay is
 * configured, closes it after that delay. The constructor builds the content through setup.
 * showAtCenter then anchors the popup to the activity's root view and schedules the dismissal on a
 * main-thread Handler. Dismissal is always posted to the main thread, so it can be requested from
 * any thread.
 */
package app.survey;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.core.EventCampaignTrigger;
import app.core.InsightsManager;
import app.player.StoryUtils;

import story.model.PopupConfig;

public class TimedImagePopup extends PopupWindow {

    public final PopupConfig config;
    public Handler handler;
    public Context context;
    public View content;

    public TimedImagePopup(PopupConfig config) {
        super(InsightsManager.getInstance().getCurrentActivity());
        this.config = config;
        this.handler = new Handler(Looper.getMainLooper());
        // Views and anchoring use this context, not the one given to the window; if it is null,
        // setup and showAtCenter both return without doing anything.
        this.context = EventCampaignTrigger.currentActivity(null);
        setup(context);
    }


    @Override
    public void dismiss() {
        // Always dismiss on the main thread
        new Handler(Looper.getMainLooper()).post(() -> dismissInternal());
    }

    private void dismissInternal() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setup(Context context) {
        if (context == null)
            return;
        try {
            content = new FrameLayout(context);
            // Color.parseColor throws on an unreadable colour string, and the catch below then
            // leaves the popup only partly set up.
            content.setBackgroundColor(Color.parseColor(config.backgroundColor));

            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(content);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(true);
            // Touches outside the popup do not dismiss it, and disabling clipping lets the window
            // extend past the usual screen bounds.
            setOutsideTouchable(false);
            setClippingEnabled(false);

            ImageView imageView = new ImageView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) StoryUtils.dpToPx(config.imageWidth),
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            imageView.setLayoutParams(lp);
            StoryUtils.loadImage(config.imageUrl, context, imageView);
            ((FrameLayout)content).addView(imageView);

            // The content starts fully transparent and fades in over 200 ms.
            content.setAlpha(0f);
            content
                    .animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showAtCenter() {
        try {
            if (context == null)
                return;
            // A context that is not an Activity throws ClassCastException here; the catch absorbs
            // it and nothing is shown or scheduled.
            this.showAtLocation(((Activity) context).getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
            scheduleAutoDismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void scheduleAutoDismiss() {
        try {
            // The delay is in milliseconds; a value of 0 or less schedules nothing, so the popup
            // stays open until it is dismissed some other way.
            if (this.config.dismissDelay > 0)
                this.handler.postDelayed(() -> {
                    dismissNow();
                }, this.config.dismissDelay);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void dismissNow() {
        // This goes through the overridden dismiss, so even this main-thread callback posts once
        // more before the window closes.
        this.dismiss();
    }
}
