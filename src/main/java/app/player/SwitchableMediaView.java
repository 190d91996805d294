/*
 * Holds two prebuilt slide views and shows one of them at the configured size. The revealed flag
 * of the reward settings picks which one, and the view swaps when a reward callback registered
 * under its userRewardId fires. Every update runs on the main thread through postLayoutUpdate.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.core.FlowManager;
import app.story.DrawableFactory;
import app.story.RewardCallbacks;

import story.model.AdData;
import story.model.AdResponse;
import story.model.RewardInfo;

/**
 * Shows either slide 0 or slide 1, depending on the reward settings shared with config, and changes when
 * the state's key fires.
 */
public class SwitchableMediaView extends FrameLayout {

    public RewardInfo switchState;
    public View primaryView;
    public View secondaryView;
    public AdResponse item;
    public FlowManager.ActionListener analyticsListener;
    public double heightDp;
    public double widthDp;

    public SwitchableMediaView(Context context, AdData config, AdResponse item, FlowManager.ActionListener analyticsListener) {
        super(context);

        this.switchState = config.rewardSettings;
        this.heightDp = config.height;
        this.widthDp = config.width;
        this.item = item;
        this.analyticsListener = analyticsListener;

        // With fewer than two layouts neither view is built, so updateLayout adds nothing; create
        // refuses that case outright.
        if(config.layouts.size() > 1) {
            secondaryView = ViewBuilder.createView(context, config.layouts.get(1), item, analyticsListener, false, false);
            primaryView = ViewBuilder.createView(context, config.layouts.get(0), item, analyticsListener, false, false);
        }

        postLayoutUpdate();
        observeSwitchState();
    }

    public static SwitchableMediaView create(Context context, AdData config, AdResponse item, FlowManager.ActionListener analyticsListener) {
        if (config.layouts.size() < 2) return null;
        return new SwitchableMediaView(context, config, item, analyticsListener);
    }

    /**
     * Clears the frame before adding, so repeated updates never stack both views. A non-positive
     * width or height leaves that dimension of the frame's own layout params unchanged.
     */
    private void updateLayout() {
        if (switchState == null) return;

        removeAllViews();

        // Set fixed size from widthDp and heightDp
        if (widthDp > 0) getLayoutParams().width = DrawableFactory.toPx(widthDp);
        if (heightDp > 0) getLayoutParams().height = DrawableFactory.toPx(heightDp);

        if (switchState.revealed) {
            if (secondaryView != null) {
                addView(secondaryView, new LayoutParams(DrawableFactory.toPx(widthDp), DrawableFactory.toPx(heightDp)));
            }
        } else {
            if (primaryView != null) {
                addView(primaryView, new LayoutParams(DrawableFactory.toPx(widthDp), DrawableFactory.toPx(heightDp)));
            }
        }
    }

    private void setShowSecondary(boolean show) {
        // This writes to config's own reward settings, so other views built from that config
        // start in the same state.
        switchState.revealed = show;
        postLayoutUpdate();
    }

    public final void observeSwitchState() {
        // No registration happens when there are no settings or when the secondary slide already
        // shows.
        if (switchState == null || switchState.revealed) return;
        RewardCallbacks.getInstance().register(switchState.userRewardId, this, this::setShowSecondary);
    }

    public final void postLayoutUpdate() {
        // Posting defers the update to a later main-loop pass, so it runs after the constructor
        // returns, whatever thread the call comes from.
        new Handler(Looper.getMainLooper()).post(this::updateLayout);
    }
}
