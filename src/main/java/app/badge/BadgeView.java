/*
 * Wraps the campaign layout that ViewBuilder builds in a FrameLayout added straight to the
 * activity's decor view, so it floats above the host view rather than inside the host's hierarchy.
 * show adds it and registers place as a global layout listener, so each layout pass re-centres the
 * badge on the host's top-right corner. dismiss removes that listener before detaching. Actions
 * from the layout are forwarded to the given listener.
 */
package app.badge;

import android.app.Activity;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.ViewManager;
import app.player.StoryUtils;
import app.player.ViewBuilder;
import story.model.AdResponse;

/**
 * A small campaign layout pinned over the top-right corner of a host view; it moves with the view
 * while both are on screen.
 */
public class BadgeView extends FrameLayout implements ViewManager.PresentableView {
    public final Activity activity;
    public final View targetView;
    public final AdResponse response;
    public final ViewManager.ActionListener actionListener;
    public View content;
    /**
     * Kept in a field so that dismiss removes the same listener instance that show added.
     */
    public final android.view.ViewTreeObserver.OnGlobalLayoutListener follow = this::place;

    public BadgeView(Activity activity, View targetView, AdResponse response, ViewManager.ActionListener actionListener) {
        super(activity);
        this.activity = activity;
        this.targetView = targetView;
        this.response = response;
        this.actionListener = actionListener;
        content = ViewBuilder.buildView(activity, response, actionListener);
        if (content != null) addView(content);
    }

    public void place() {
        // When the host is detached the badge stays at its last position.
        if (targetView == null || !targetView.isAttachedToWindow()) return;
        RectF rect = StoryUtils.getRectInWindow(targetView);
        // Centres the badge on the corner: with the host's right edge at 300 and a 40 px wide
        // badge, x is 280. getWidth is 0 before the first layout, so the first call from show puts
        // the badge's left edge on the corner until the listener runs again.
        setX(rect.right - getWidth() / 2f);
        setY(rect.top - getHeight() / 2f);
    }

    @Override
    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
        if (actionListener != null) {
            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
        }
    }

    @Override
    public boolean isShowing() {
        return getParent() != null;
    }

    /**
     * Throws when the host view was not found, so the flow shows nothing.
     */
    @Override
    public void show() {
        if (targetView == null || content == null) throw new IllegalStateException("No host view or layout for the badge");
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getViewTreeObserver().addOnGlobalLayoutListener(follow);
        place();
    }

    @Override
    public void dismiss() {
        getViewTreeObserver().removeOnGlobalLayoutListener(follow);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
