/*
 * Draws a translucent black scrim over its whole area, then clears a circle at the element's
 * centre, so the screen shows through only there. The campaign view from ViewBuilder is a child
 * placed by onLayout, and dispatchDraw paints the scrim before the children so the layout stays
 * above it. onTouchEvent consumes every touch and acts only on ACTION_UP, testing the tap's
 * distance from the circle centre. dismiss detaches the view and tells the listener whether the
 * user caused it.
 */
package app.coachmark;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.StoryUtils;
import app.player.ViewBuilder;

/**
 * A window-filling overlay that dims everything but a circle around the element and shows the
 * campaign layout below the circle (above it when there is no room). Taps inside the circle and
 * outside it go to the listener; a tap outside also closes it.
 */
public class CoachMark extends FrameLayout {
    /**
     * Every callback defaults to a no-op, so a listener overrides only the ones it needs.
     */
    public abstract static class CoachMarkListener {
        public void onTargetClick(CoachMark view) {
        }

        public void onDismiss(CoachMark view, boolean byUser) {
        }

        public void onOutsideClick(CoachMark view) {
        }
    }

    public final ViewGroup decor;
    public final ViewGroup content;
    public final CoachMarkBuilder builder;
    public final CoachMarkListener listener;
    public View campaignView;
    public final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CoachMark(Activity activity, ViewGroup decor, ViewGroup content, CoachMarkBuilder builder, CoachMarkListener listener) {
        super(activity);
        this.decor = decor;
        this.content = content;
        this.builder = builder;
        this.listener = listener;
        setWillNotDraw(false);
        // A software layer gives the view its own bitmap, so the CLEAR circle erases only the
        // scrim drawn into it and lets the window content behind show.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Alpha 180 of 255 dims to about 70% black.
        scrimPaint.setColor(Color.argb(180, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (builder.response != null) {
            campaignView = ViewBuilder.buildView(activity, builder.response, builder.actionListener);
            if (campaignView != null) {
                addView(campaignView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public float radiusPx() {
        // targetRadius is in dp. It is converted to pixels on each call, and drawing, layout and
        // hit tests all use that value.
        return StoryUtils.dpToPx(builder.targetRadius);
    }

    public boolean isDisplayed() {
        return getParent() != null;
    }

    public void dismiss(boolean byUser) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The listener hears of every dismiss, including ones the host triggers with byUser false.
        if (listener != null) listener.onDismiss(this, byUser);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (campaignView == null) return;
        int width = campaignView.getMeasuredWidth();
        int height = campaignView.getMeasuredHeight();
        float cx = builder.targetRect.exactCenterX();
        float cy = builder.targetRect.exactCenterY();
        float r = radiusPx();
        // Centres the view under the target and clamps it to the overlay's width: with cx 100 and
        // a width of 300 on a 1080 px overlay, 100 - 150 = -50 is clamped to 0.
        float x = Math.max(0, Math.min(cx - width / 2f, (right - left) - width));
        // Below the circle when it fits: with cy 1800, r 60 and height 300 on a 1920 px overlay,
        // 1800 + 60 + 300 = 2160 > 1920, so y is max(0, 1800 - 60 - 300) = 1440, above the circle.
        float y = cy + r + height <= (bottom - top) ? cy + r : Math.max(0, cy - r - height);
        campaignView.layout((int) x, (int) y, (int) x + width, (int) y + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), scrimPaint);
        // targetRect is used as it is, so it must be in this overlay's coordinates for the hole to
        // sit over the element.
        canvas.drawCircle(builder.targetRect.exactCenterX(), builder.targetRect.exactCenterY(), radiusPx(), clearPaint);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, taps do nothing at all, and a tap outside the circle does not close
        // the overlay.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            float dx = event.getX() - builder.targetRect.exactCenterX();
            float dy = event.getY() - builder.targetRect.exactCenterY();
            float r = radiusPx();
            if (dx * dx + dy * dy <= r * r) listener.onTargetClick(this);
            else {
                listener.onOutsideClick(this);
                dismiss(true);
            }
        }
        // Returning true for every event keeps touches from reaching the views beneath, even
        // inside the cleared circle.
        return true;
    }
}
