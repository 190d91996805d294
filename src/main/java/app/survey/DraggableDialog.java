/*
 * Shows a floating, non-focusable dialog that the user can drag by its inflated content. The
 * window position is kept in static offsets, so restorePosition can put a later instance where the
 * last one was left. The static show method replaces the instance held in current, dismissing the
 * old one if it is showing, but does not display the new one. Construction casts the context to
 * Activity and builds the layout at once. onTouch moves the window by raw pointer deltas and turns
 * a near-still release into a click on the content layout.
 */
package app.survey;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.InsightsManager;
import app.core.LayoutIds;
import app.core.StringIds;
import app.core.ViewIds;
import app.event.EventTracker;
import app.player.StoryUtils;
import app.story.ListenerRegistry;

/**
 * A custom Dialog that can be dragged around on the screen. It inflates a layout,
 * supports movement via touch, and maintains position state.
 */
public class DraggableDialog extends Dialog implements View.OnTouchListener {

    /**
     * Set by the constructor on each new instance and read by buildLayout to measure the window.
     */
    public static Activity hostActivity;
    /**
     * Last raw pointer position in a drag; it is moved forward after each applied step, so the
     * next ACTION_MOVE adds only the travel since then.
     */
    public static float downRawX, downRawY;

    public LinearLayout contentLayout;
    public FrameLayout container;

    public static int contentHeight, contentWidth;
    /**
     * The press point is kept for the whole gesture, unlike downRawX, so ACTION_UP can measure the
     * total travel.
     */
    public float startX, startY;
    /**
     * Static, so a position set by dragging or resetPosition outlives the dialog that set it and
     * is read back by restorePosition.
     */
    public static float offsetX, offsetY;

    public static DraggableDialog current;

    /**
     * The caller must still call show() on the returned dialog to display it.
     */
    public static DraggableDialog show(Context context) {
        if (current != null) {
            if (current.isShowing()) current.dismiss();
            current = null;
        }
        current = new DraggableDialog(context);
        return current;
    }

    public static boolean hasInstance() {
        return current != null;
    }

    public int screenWidth, screenHeight;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public DraggableDialog(Context ctx) {
        super(ctx, StringIds.floatingDialogTheme);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Assigned before init because buildLayout reads it.
        hostActivity = (Activity) ctx;
        init();
    }

    public final void init() {
        buildLayout();
    }

    public void moveTo(int x, int y) {
        // The edited x and y only take effect once the params are passed back through
        // setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = x;
        lp.y = y;
        getWindow().setAttributes(lp);
    }

    public void resetPosition() {
        offsetX = 0;

        // With a 2000 px screen and 400 px content, delta is 800 and the window goes to y 550,
        // which is 250 px above where buildLayout places it.
        float delta =(screenHeight - contentHeight) / 2f;
        offsetY =delta - 250;
        moveTo(0, (int) offsetY);
    }

    public void restorePosition() {

        moveTo((int) offsetX, (int) offsetY);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Lookups search the wrapper container, which holds the inflated layout.
        return container.findViewById(id);
    }

    public final void buildLayout() {

        screenHeight = StoryUtils.getWindowHeight(hostActivity, 0);
        screenWidth = StoryUtils.getWindowWidth(hostActivity, 0);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Back presses cannot close the dialog; the close link is the way out.
        setCancelable(false);

        View v = inflater.inflate(LayoutIds.floatingDialog, null);

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;


        getWindow().setAttributes(lp);
        container = new FrameLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Gravity is cleared so that the x and y set by moveTo and by dragging act as the window
        // position.
        attributes.gravity = Gravity.NO_GRAVITY;
        getWindow().setAttributes(attributes);

        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Only the inflated content starts drags.
        v.setOnTouchListener(this);
        container.addView(v);

        contentHeight = container.getHeight();
        contentWidth = container.getWidth();

        setContentView(container);

        // For a 2000 px screen and 400 px content this gives 1000 - 200 = 800.
        int initialY = screenHeight / 2 - contentHeight / 2;
        moveTo(0, initialY);

        contentLayout = v.findViewById(ViewIds.floatingContent);

        TextView closeBtn = v.findViewById(ViewIds.floatingCloseButton);
        closeBtn.setPaintFlags(closeBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking is reset and the active flag cleared before listeners are notified, so
                // they see the inactive state; only then does the dialog close.
                EventTracker.reset();
                InsightsManager.getInstance().setFloatingDialogActive(false);
                ListenerRegistry.getInstance().notifyListeners();
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX(); downRawY = event.getRawY();
                startX = downRawX; startY = downRawY;
                return true;

            case MotionEvent.ACTION_MOVE:
                // The raw X is truncated before subtracting and the result truncated again: going
                // from 100 to 112.7 gives dx 12.
                int dx = (int) ((int) event.getRawX() - downRawX);
                int dy = (int) ((int) event.getRawY() - downRawY);
                if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                    final WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.x += dx; lp.y += dy;
                    getWindow().setAttributes(lp);
                    // Stored truncated, as in the dx calculation, so the next move measures from
                    // this point.
                    downRawX = (int) event.getRawX(); downRawY = (int) event.getRawY();
                    offsetX = lp.x; offsetY = lp.y;
                }
                return true;

            case MotionEvent.ACTION_UP:
                float upX = event.getRawX(), upY = event.getRawY();
                float dxUp = upX - startX, dyUp = upY - startY;
                // A release close to the press point counts as a tap
                if (Math.abs(dxUp) < 10 && Math.abs(dyUp) < 10) return contentLayout.performClick();
                return true;
        }
        // Any other action, such as a cancel, falls through to Dialog's own touch handling.
        return super.onTouchEvent(event);
    }

}
