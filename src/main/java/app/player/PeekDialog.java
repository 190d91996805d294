/*
 * Floats a two-slide panel in a non-focusable dialog window that the user can drag, that snaps to
 * the nearer horizontal screen edge on release, and that tucks partly off-screen when its peek
 * view is tapped. The constructor derives window sizes and edge offsets from slide 0 and the root
 * margins. buildLayout then places the window and adds slide 0, slide 1 as the peek view and an
 * optional close button. onTouch moves the window while dragging and hands the release to
 * snapToEdge, which ends in animatePeek; peekState and isRightSide are shared by these steps and
 * decide gravity, mirroring and slide distance.
 */
package app.player;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.FlowManager;
import app.core.StringIds;

import story.model.Action;
import story.model.AdData;
import story.model.AdResponse;

public class PeekDialog extends Dialog implements View.OnTouchListener {

    public AdData config;
    public AdResponse item;
    public Activity activity;
    /**
     * Window widths for the left-edge and right-edge positions: slide 0's width plus both of its
     * horizontal margins, plus only the root margin of the matching edge, all in pixels.
     */
    public int startWidth;
    public int endWidth;
    /**
     * Window x offsets that put the window against the left (startX) or right (endX) screen edge,
     * computed as distances from the screen centre.
     */
    public int startX;
    public int endX;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int screenHeight;
    public int screenWidth;
    /**
     * Set true when a slide animation starts and false when it ends, by the listener in
     * animatePeek.
     */
    public Boolean isAnimating = Boolean.FALSE;
    /**
     * onPeekClicked toggles this, and animatePeek reads it to pick how far the container slides.
     */
    public PeekState peekState = PeekState.FULLY_VISIBLE;
    public int dialogHeight;
    public FrameLayout container;
    public View peekView;
    public FlowManager.ActionListener analyticsListener;
    public GestureDetector gestureDetector;

    /**
     * Applies one frame of the snap animation from snapToEdge to the window's x offset.
     */
    private void applyAnimatedX(ValueAnimator animation) {
        setDialogX((Integer) animation.getAnimatedValue());
    }

    /**
     * Reports a close through the listener with only the item id; this method does not dismiss the
     * dialog itself.
     */
    private void onCloseButtonClicked(View v) {
        if(analyticsListener != null) {
            analyticsListener.handleAction(item.id, null, null, null, null, true, true);
        }
    }

    /**
     * Last raw touch position seen by onTouch, used to turn each move event into a delta.
     */
    public int lastRawX, lastRawY;

    /**
     * How far the panel is slid toward its edge: both hidden states move it by its full width, and
     * PARTIALLY_VISIBLE moves it by two thirds of it.
     */
    public enum PeekState {
        FULLY_VISIBLE,
        PARTIALLY_VISIBLE,
        FULLY_HIDDEN,
        PARTIALLY_VISIBLE_HIDDEN
    }

    public PeekDialog(Activity activity, AdResponse item, FlowManager.ActionListener analyticsListener) {
        super(activity, StringIds.stringIdK);
        // A transparent background leaves only the slides visible. FLAG_NOT_FOCUSABLE keeps key
        // focus with the activity and lets touches outside the panel reach the windows behind it.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.activity = activity;
        this.config = item.root;
        this.item = item;
        this.screenHeight = StoryUtils.getScreenHeight();
        this.screenWidth = StoryUtils.getScreenWidth();
        // The root margin array is read in the order top, right, bottom, left.
        this.marginTop = (int)StoryUtils.dpToPx(item.root.margin[0]);
        this.marginRight = (int)StoryUtils.dpToPx(item.root.margin[1]);
        this.marginBottom = (int)StoryUtils.dpToPx(item.root.margin[2]);
        this.marginLeft = (int)StoryUtils.dpToPx(item.root.margin[3]);
        int slideRightMargin = (int)StoryUtils.dpToPx(config.layouts.get(0).margin[1]);
        int slideLeftMargin = (int)StoryUtils.dpToPx(config.layouts.get(0).margin[3]);
        this.dialogHeight =  (int) StoryUtils.dpToPx(config.layouts.get(0).height);
        this.startWidth = (int) StoryUtils.dpToPx(config.layouts.get(0).width) + marginLeft + slideLeftMargin + slideRightMargin;
        this.endWidth = (int) StoryUtils.dpToPx(config.layouts.get(0).width) + marginRight + slideLeftMargin + slideRightMargin;
        // Half the leftover width moves the window from the centre to an edge: with screenWidth
        // 1080 and startWidth 300, startX is -(780)/2 = -390, so the window spans 0 to 300.
        this.startX = -(screenWidth - startWidth)/2;
        this.endX = (screenWidth - endWidth)/2;
        this.analyticsListener =  analyticsListener;

        // Builds the views only after every size and offset above is set, because buildLayout
        // reads them.
        initialize();
    }

    /**
     * Returns null instead of a dialog when canShow rejects the inputs, so callers must check the
     * result.
     */
    public static PeekDialog create(Activity activity, AdResponse item, FlowManager.ActionListener analyticsListener) {
        if(!canShow(activity, item)) {
            return null;
        }

        return new PeekDialog(activity, item, analyticsListener);
    }

    /**
     * Requires two IMAGE or LOTTIE slides, and slide 0 must not have both width and height equal
     * to 0. item.root must be non-null.
     */
    public static boolean canShow(Activity activity, AdResponse item) {
        // The null checks come first, so item.root is dereferenced only for a non-null item; a
        // disabled item or disabled floater settings also rejects.
        if(item == null || activity == null || !item.enabled || !item.root.floaterSettings.enabled) {
            return false;
        }

        if(item.root.layouts.size() < 2) {
            return false;
        }

        if(!item.root.layouts.get(0).layoutType.equals("IMAGE") && !item.root.layouts.get(0).layoutType.equals("LOTTIE"))  {
            return false;
        }

        if (!item.root.layouts.get(1).layoutType.equals("IMAGE") && !item.root.layouts.get(1).layoutType.equals("LOTTIE")) {
            return false;
        }

        // Passes when either dimension of slide 0 is non-zero.
        if(item.root.layouts.get(0).width == 0 && item.root.layouts.get(0).height == 0)  {
            return false;
        }

        return true;
    }

    /**
     * Taps on the peek view toggle between fully and partly visible; in either hidden state a tap
     * changes nothing.
     */
    private void onPeekClicked(View v) {
        if(peekState == PeekState.PARTIALLY_VISIBLE) {
            peekState = PeekState.FULLY_VISIBLE;
            animatePeek();
        } else if (peekState == PeekState.FULLY_VISIBLE) {
            peekState = PeekState.PARTIALLY_VISIBLE;
            animatePeek();
        }
    }

    /**
     * True when the panel sits at the right edge; buildLayout sets it from alignX and snapToEdge
     * sets it from the release point.
     */
    public boolean isRightSide = true;

    /**
     * Re-anchors the slide and the peek view to the start or end of the container and mirrors the
     * peek view, then slides the whole container along x over 150 ms.
     */
    public void animatePeek() {
        final int containerGravity;
        final int peekViewGravity;
        float translatorViewDirection = 1;
        float xFactor = 0;

        // Hidden states move the container by its full width: toward positive x for a right-side
        // panel and toward negative x otherwise.
        if(peekState == PeekState.FULLY_HIDDEN || peekState == PeekState.PARTIALLY_VISIBLE_HIDDEN) {
            if(isRightSide) {
                containerGravity = Gravity.START;
                peekViewGravity = Gravity.START | Gravity.CENTER_VERTICAL;
                translatorViewDirection = -1;
                xFactor = container.getWidth();
            } else {
                containerGravity = Gravity.END;
                peekViewGravity = Gravity.END | Gravity.CENTER_VERTICAL;
                translatorViewDirection = 1;
                xFactor = container.getWidth() * -1;
            }

        } else if(peekState == PeekState.PARTIALLY_VISIBLE) {
            if(isRightSide) {
                containerGravity = Gravity.START;
                peekViewGravity = Gravity.START | Gravity.CENTER_VERTICAL;
                translatorViewDirection = -1;
                // Partly visible slides it by width / 1.5: for a 300 px container that is 200 px,
                // leaving 100 px on screen.
                xFactor = container.getWidth() / 1.5f;
            } else {
                containerGravity = Gravity.END;
                peekViewGravity = Gravity.END | Gravity.CENTER_VERTICAL;
                translatorViewDirection = 1;
                xFactor = container.getWidth() * -1 / 1.5f;
            }
        } else {
            // Fully visible leaves xFactor at 0, which returns the container to its resting place.
            if(isRightSide) {
                containerGravity = Gravity.START;
                peekViewGravity = Gravity.START | Gravity.CENTER_VERTICAL;
                translatorViewDirection = 1;
            } else {
                containerGravity = Gravity.END;
                peekViewGravity = Gravity.END | Gravity.CENTER_VERTICAL;
                translatorViewDirection = -1;
            }
        }

        FrameLayout.LayoutParams peekViewParams = (FrameLayout.LayoutParams) peekView.getLayoutParams();
        // A scaleX of -1 mirrors the peek view horizontally, so it faces the other way depending
        // on the side and the state.
        peekView.setScaleX(translatorViewDirection);
        peekView.setLayoutParams(peekViewParams);

        // Without a slide there is nothing to re-anchor or slide, but the mirroring above still
        // applies.
        if(container.getChildCount() == 0) {
            return;
        }


        // Child 0 is slide 0, because buildLayout adds it first.
        View containerView = container.getChildAt(0);
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        containerParams.gravity = containerGravity;

        FrameLayout.LayoutParams peekParams = (FrameLayout.LayoutParams) peekView.getLayoutParams();
        peekParams.gravity = peekViewGravity;

        containerView.setLayoutParams(containerParams);
        peekView.setLayoutParams(peekParams);

        // The target translation is absolute, so repeated calls with the same state do not add up.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container,"translationX", xFactor);
        animator.setDuration(150);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimating(PeekDialog.this, Boolean.FALSE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {
                setAnimating(PeekDialog.this, Boolean.TRUE);
            }
        });
        animator.start();
    }

    /**
     * Moves the whole window; it is also the setter that the "dialogX" property name in snapToEdge
     * resolves to.
     */
    public void setDialogX(int x) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = x;
        getWindow().setAttributes(params);
    }

    /**
     * The second argument is the raw x of the release, not a window offset, and at or past half
     * the screen width the panel goes right. With screenWidth 1080, a release at 600 snaps to endX
     * and one at 400 snaps to startX.
     */
    public void snapToEdge(int initialX, int endX) {
        int finalX = 0;
        if(endX >= screenWidth/ 2) {
            isRightSide = true;
            finalX = this.endX;
        } else {
            isRightSide = false;
            finalX = this.startX;
        }

        // Animates the window x from its current offset to the chosen edge over 250 ms; at the
        // end, animatePeek re-anchors the content for the new side.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "dialogX", initialX, finalX);
        animator.addUpdateListener(valueAnimator -> applyAnimatedX(valueAnimator));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatePeek();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(250);
        animator.start();
    }

    public void initialize() {
        buildLayout();
        initGestureDetector();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Every event goes to the gesture detector first, so single taps still fire when dragging
        // is locked.
        gestureDetector.onTouchEvent(motionEvent);

        // A locked panel consumes touches without moving.
        if(config.floaterSettings.locked) {
            return true;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) motionEvent.getRawX();
                lastRawY = (int) motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move shifts the window by the raw distance from the last recorded point,
                // and the point is updated only after a non-zero move.
                int deltaX = (int) motionEvent.getRawX() - lastRawX;
                int deltaY = (int) motionEvent.getRawY() - lastRawY;
                if (Math.abs(deltaX) > 0 || Math.abs(deltaY) > 0) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.x += deltaX;
                    params.y += deltaY;
                    getWindow().setAttributes(params);
                    lastRawX = (int) motionEvent.getRawX();
                    lastRawY = (int) motionEvent.getRawY();
                }
                break;
            case  MotionEvent.ACTION_UP:
                // On release the panel snaps to an edge chosen from the finger's raw x.
                snapToEdge(getWindow().getAttributes().x, Math.abs((int) motionEvent.getRawX()));
                break;
        }

        // Every path consumes the event.
        return true;
    }

    public final void buildLayout() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.TRANSPARENT);
        this.getWindow().setBackgroundDrawable(gd);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        // Wrap-content at first; setLayout below later replaces it with the computed width and
        // height.
        wmlp.width =  WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wmlp);

        container = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.NO_GRAVITY;

        int propWidth;
        // alignX "START" puts the panel at the left edge, with its own width and window animation;
        // any other value puts it at the right edge.
        if(item.root.alignX.equals("START")) {
            propWidth = startWidth;
            params.x = startX;
            isRightSide = false;
            getWindow().getAttributes().windowAnimations = StringIds.stringIdD;
        } else {
            propWidth = endWidth;
            params.x = endX;
            isRightSide = true;
            getWindow().getAttributes().windowAnimations = StringIds.stringIdE;
        }

        // For BOTTOM, y = (screenHeight - dialogHeight)/2 - marginBottom: with 2000, 400 and 50
        // this gives 750, so the window bottom sits at 1000 + 750 + 200 = 1950, which is 50 px
        // above the screen bottom. Any other alignY mirrors this against the top margin.
        if(item.root.alignY.equals("BOTTOM")) {
            params.y = (screenHeight - dialogHeight)/2 - marginBottom;
        } else {
            params.y = -(screenHeight - dialogHeight)/2 + marginTop;
        }

        getWindow().setAttributes(params);
        getWindow().setLayout(propWidth, dialogHeight);

        // Returning here, or when slide 0 fails to build, happens before setContentView, so the
        // window gets no content.
        if(config.layouts.size() < 2) {
            return;
        }

        View slide = ViewBuilder.buildView(getContext(), config.layouts.get(0), item, analyticsListener, false);
        if(slide == null) {
            return;
        }

        // Dragging and taps are handled on slide 0 only; the peek view and the close button keep
        // their own click listeners.
        slide.setOnTouchListener(this);
        container.addView(slide);

        peekView = ViewBuilder.buildView(getContext(), config.layouts.get(1), item, analyticsListener, false);
        container.addView(peekView);

        // The close button is added last, so it draws above both slides, pinned to the top end
        // corner.
        if(config.floaterSettings.showCloseButton) {
            ImageView closeButton = new ImageView(getContext());
            StoryUtils.loadImage(config.floaterSettings.closeIconUrl, getContext(), closeButton);
            FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams((int) StoryUtils.dpToPx(config.floaterSettings.closeIconWidth), (int) StoryUtils.dpToPx(config.floaterSettings.closeIconHeight));
            closeLayoutParams.gravity = Gravity.END | Gravity.TOP;

            closeButton.setLayoutParams(closeLayoutParams);
            container.addView(closeButton);
            closeButton.setOnClickListener(this::onCloseButtonClicked);
        }

        setContentView(container);
        peekView.setOnClickListener(this::onPeekClicked);
        // Applies the initial fully visible layout for the chosen side.
        animatePeek();
    }

    public final void initGestureDetector() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, one that is not part of a double tap, reports slide 0's
                // action through the listener.
                if(getConfig(PeekDialog.this).layouts.size() == 0) {
                    return true;
                }

                Action action = getConfig(PeekDialog.this).layouts.get(0).onAction;

                if(getAnalyticsListener(PeekDialog.this) != null) {
                    getAnalyticsListener(PeekDialog.this).handleAction(getMeta(PeekDialog.this).id, action.action, action.action, action.target, action.platform, true, true);
                }

                return true;
            }
        });
    }

    /**
     * Static accessors the listeners above use to reach this dialog's fields.
     */
    public static FlowManager.ActionListener getAnalyticsListener(PeekDialog dialog) {
        return dialog.analyticsListener;
    }

    /**
     * Returns the value it stored.
     */
    public static Boolean setAnimating(PeekDialog dialog, Boolean isAnimating) {
        dialog.isAnimating = isAnimating;
        return isAnimating;
    }

    public static AdData getConfig(PeekDialog dialog) {
        return dialog.config;
    }

    public static AdResponse getMeta(PeekDialog dialog) {
        return dialog.item;
    }
}
