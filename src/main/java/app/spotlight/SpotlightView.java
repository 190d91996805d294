/*
 * A Builder fills in the campaign, the fixed bounds and the listener, and build inflates the
 * campaign layout as the single child. show attaches the frame full-size to the decor view. From
 * then on each layout and draw reads the element rectangle through currentTarget, placing the
 * layout in onLayout and painting the dim in dispatchDraw. Taps on the layout reach its own views,
 * any touch that falls through ends at onTouchEvent, and every action is passed on to the
 * ActionListener.
 */
package app.spotlight;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.core.ViewManager;
import app.player.StoryUtils;
import app.player.ViewBuilder;
import story.model.AdResponse;

/**
 * An anchored campaign (SPOTLIGHT, TOOLTIP, BANNER) laid over the activity window. The campaign
 * layout sits below its element, or above it when there is no room below; a SPOTLIGHT also dims
 * the window except for the element. A tap outside the layout reports a closing action.
 */
public class SpotlightView extends FrameLayout implements ViewManager.PresentableView {
    public final Activity activity;
    public AdResponse response;
    public RectF targetBounds;
    public RectF elementBounds;
    public ViewManager.ActionListener actionListener;
    public View content;
    public View targetView;
    public final Paint scrimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        // setWillNotDraw(false) turns the frame's own drawing on. The software layer gives the
        // frame its own bitmap, so the CLEAR paint erases the scrim to see-through pixels.
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The scrim is about 63 percent black (alpha 160 of 255).
        scrimPaint.setColor(Color.argb(160, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public static class Builder {
        public final SpotlightView view;

        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        public Builder setCampaign(AdResponse response) {
            view.response = response;
            return this;
        }

        public Builder setTargetBounds(RectF bounds) {
            view.targetBounds = bounds;
            return this;
        }

        public Builder setElementBounds(RectF bounds) {
            view.elementBounds = bounds;
            return this;
        }

        public Builder setActionListener(ViewManager.ActionListener listener) {
            view.actionListener = listener;
            return this;
        }

        /**
         * When ViewBuilder gives no view, the frame is still returned but has no child, and
         * onLayout then places nothing.
         */
        public SpotlightView build() {
            view.content = ViewBuilder.buildView(view.activity, view.response, view.actionListener);
            if (view.content != null) {
                view.addView(view.content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }

    /**
     * The live element: its bounds are read again at each layout, so the campaign follows it.
     */
    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * Prefers the live view's window rectangle while that view is attached. When it is detached or
     * was never set, this falls back to the bounds given to the Builder, which may be null.
     */
    public RectF currentTarget() {
        if (targetView != null && targetView.isAttachedToWindow()) {
            return StoryUtils.getRectInWindow(targetView);
        }
        return targetBounds;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF target = currentTarget();
        if (content == null || target == null) return;
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // x centres the layout on the element, clamped to the frame: with frame width 1080, layout
        // width 400 and element centre 1000, 800 is cut to 680, so the right edge meets the frame.
        float x = Math.max(0, Math.min(target.centerX() - width / 2f, (right - left) - width));
        // The layout goes below the element if the element's bottom plus the layout height fits
        // the frame; otherwise it goes above, never past 0. Frame height 2000, element bottom 1800
        // and layout height 300 give 2100, so y becomes the element's top minus 300.
        float y = target.bottom + height <= (bottom - top) ? target.bottom : Math.max(0, target.top - height);
        content.layout((int) x, (int) y, (int) x + width, (int) y + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The dim is drawn before the children, so the campaign layout stays above it; response
        // must be set, because its type is read on every draw.
        RectF target = currentTarget();
        if ("SPOTLIGHT".equals(response.type) && target != null) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), scrimPaint);
            // The corner radius of 16 is in canvas pixels, not dp.
            canvas.drawRoundRect(target, 16, 16, clearPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting counts; the report is marked as an internal intervention, not as
        // coming from a timer.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleAction(response.id, null, null, null, null, true, false);
        }
        // Consuming every event keeps touches off the screen beneath.
        return true;
    }

    @Override
    public void handleAction(String adId, String elementName, String action, String actionData, String actionPlatform, boolean isInternalIntervention, boolean fromTimer) {
        if (actionListener != null) {
            actionListener.handleAction(adId, elementName, action, actionData, actionPlatform, isInternalIntervention, fromTimer);
        }
    }

    @Override
    public boolean isShowing() {
        // Showing means attached to some parent, which show does and dismiss undoes.
        return getParent() != null;
    }

    @Override
    public void show() {
        // Added to the decor view at full size, so it sits above the activity's content.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void dismiss() {
        // Does nothing when the frame is not attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
