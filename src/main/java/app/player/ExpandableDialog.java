/*
 * Shows ad content from an AdResponse in a small floating dialog window that does not take focus.
 * The window can be dragged while collapsed and toggled to fill the screen. The constructor sizes
 * the collapsed window from the last VIDEO node in the layout tree and moves the root's margins
 * and corner radius out of the spec and onto the window. It then builds the content through
 * ViewBuilder and adds the expand, minimize and close icons. onTouch passes every event to a
 * GestureDetector and also drags the window; a tap or fling calls toggle, which animates size and
 * position and then applies the full layout for the new state.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.FlowManager;
import app.core.StringIds;
import app.story.SurveyStyle;

import story.model.Action;
import story.model.AdData;
import story.model.AdResponse;
import story.model.MediaInfo;

public class ExpandableDialog extends Dialog implements View.OnTouchListener {
    public FrameLayout container;
    /**
     * Window size in pixels while collapsed. It stays at 300 by 300 unless findVideo finds a VIDEO
     * node with both video dimensions non-zero.
     */
    public float collapsedWidth = 300.0F;
    public float collapsedHeight = 300.0F;
    public int screenWidth;
    public int screenHeight;

    /**
     * True while full screen. toggle flips it right after starting its animation, so the end
     * listener and the touch handlers already see the target state.
     */
    public Boolean expanded = Boolean.FALSE;
    /**
     * Gap in pixels above a full-width video when expanded, set by findVideo. It stays 0 when no
     * video matched, so the icons then sit at iconMargin.
     */
    public int videoOffset = 0;
    public View content;
    public ImageView expandButton;
    public ImageView minimizeButton;
    public ImageView closeButton;
    public int collapsedIconSize;
    public int expandedIconSize;
    public int iconMargin;
    public GradientDrawable background;
    public int cornerRadius;
    public FlowManager.ActionListener listener;
    public AdResponse spec;
    public float scale = 1.0f;
    public MediaInfo video = new MediaInfo();
    public GestureDetector gestureDetector;
    public int touchX;
    public int touchY;
    /**
     * False when the first root layout has both an action and a target. Expand and minimize are
     * then never added, and a tap fires clickAction instead of expanding.
     */
    public boolean showButtons = true;
    public VideoOverlayView videoView;
    public Action clickAction = null;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int marginLeft;

    public ExpandableDialog(Activity context, FlowManager.ActionListener listener, AdResponse spec) {
        super(context, StringIds.dialogTheme);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.listener = listener;
        this.spec = spec;

        this.screenHeight = StoryUtils.getScreenHeight();
        this.screenWidth = StoryUtils.getScreenWidth();

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only the first child layout is read; isEmpty requires both action and target to be
        // non-null.
        if (spec.root.layouts.size() > 0) {
            Action click = spec.root.layouts.get(0).onAction;
            clickAction = click;
            if (click.action.isEmpty() == false && click.target.isEmpty() == false) {
                showButtons = false;
            }
        }

        // The radius is saved here and zeroed in the spec before ViewBuilder.buildView reads it,
        // so the dialog background in applyCollapsedState carries the rounding instead.
        this.cornerRadius = spec.root.styles.cornerRadius;
        spec.root.styles.cornerRadius = 0;

        // Margins are read as top, right, bottom, left, converted to pixels for window placement,
        // then zeroed in the spec before the content is built from it.
        this.marginTop = (int)StoryUtils.dpToPx(spec.root.margin[0]);
        this.marginRight = (int)StoryUtils.dpToPx(spec.root.margin[1]);
        this.marginBottom = (int)StoryUtils.dpToPx(spec.root.margin[2]);
        this.marginLeft = (int)StoryUtils.dpToPx(spec.root.margin[3]);

        spec.root.margin[0] = 0;
        spec.root.margin[1] = 0;
        spec.root.margin[2] = 0;
        spec.root.margin[3] = 0;

        // Cancel, back press and close all report through the same listener. Cancel and back pass
        // (false, true), while the close button passes (true, true).
        this.setOnCancelListener(dialog -> {
            if (listener != null) listener.handleAction(spec.id, null, null, null, null, false, true);
        });

        // This must run after the screen size is read, because videoOffset uses screenWidth. It
        // must also run before the icons are made, since their sizes, URLs and the minimize margin
        // come from video.
        findVideo(spec.root);

        container = new FrameLayout(context);
        ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerLayoutParams);

        this.getWindow().setLayout((int)collapsedWidth, (int)collapsedHeight);

        background = new GradientDrawable();
        background.setColor(Color.TRANSPARENT);

        // Collapsed icons use the small size; the minimize icon, shown only when expanded, uses
        // the large one.
        collapsedIconSize = (int)StoryUtils.dpToPx(video.minPipIconSize);
        expandedIconSize = (int)StoryUtils.dpToPx(video.maxPipIconSize);
        iconMargin = (int)StoryUtils.dpToPx(video.pipIconMargin);

        expandButton = StoryUtils.createImageView(context, video.expandUrl, collapsedIconSize, Gravity.TOP | Gravity.RIGHT, iconMargin, iconMargin, 0, 0);
        minimizeButton = StoryUtils.createImageView(context, video.minimizeUrl, expandedIconSize, Gravity.TOP | Gravity.RIGHT, iconMargin + videoOffset, iconMargin, 0, 0);
        closeButton = StoryUtils.createImageView(context, video.closeButtonUrl, collapsedIconSize, Gravity.TOP | Gravity.LEFT, iconMargin, 0, 0, iconMargin);

        content = ViewBuilder.buildView(context, spec, listener);

        videoView = ViewBuilder.findVideoView(content);

        // With no content the constructor stops here, leaving gestureDetector unset and no content
        // view; create then returns null.
        if (content == null) return;
        container.addView(content);

        // Add click listeners to the buttons
        if (expandButton != null && showButtons) {
            container.addView(expandButton);
            expandButton.setOnClickListener(this::onExpandClick);
        }
        if (minimizeButton != null && showButtons) {
            container.addView(minimizeButton);
            minimizeButton.setOnClickListener(this::onMinimizeClick);
        }
        if (closeButton != null) {
            container.addView(closeButton);
            closeButton.setOnClickListener(view -> {
                listener.handleAction(spec.id, null, null, null, null, true, true);
            });
        }

        this.getWindow().setElevation(10);

        setContentView(container);

        // Places the window before it is shown, so the first frame is already at the aligned
        // corner.
        applyCollapsedState();

        if (spec.root.alignX.equals("START")) {
            this.getWindow().getAttributes().windowAnimations = StringIds.startWindowAnimation;
        } else {
            this.getWindow().getAttributes().windowAnimations = StringIds.endWindowAnimation;
        }

        // The fling handler only collapses. A tap while collapsed either expands (when buttons are
        // shown) or fires the layout's click action; a tap while expanded does nothing.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (expanded) {
                    toggle();
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!expanded && showButtons) {
                    toggle();
                } else if (!expanded && clickAction != null) {
                    listener.handleAction(spec.id, clickAction.action, clickAction.action, clickAction.target, clickAction.platform, true, false);
                }
                return true;
            }
        });
    }

    /**
     * Depth-first search over the layout tree. videoSettings is only read on VIDEO nodes because
     * && short-circuits. It returns at the first full-screen match and returns FALSE for a leaf
     * with no match.
     */
    public static Boolean hasFullScreenVideo(AdData data) {
        if (data.layoutType.equals("VIDEO") && data.videoSettings.fullScreen) {
            return Boolean.TRUE;
        }
        for (AdData child : data.layouts) {
            if (hasFullScreenVideo(child)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    // No floating dialog is created when the content holds a full-screen video
    public static ExpandableDialog create(Activity activity, FlowManager.ActionListener listener, AdResponse spec) {
        if (hasFullScreenVideo(spec.root)) {
            return null;
        }
        ExpandableDialog dialog = new ExpandableDialog(activity, listener, spec);
        // Without content there is nothing to show and no gesture detector for onTouch.
        return dialog.content == null ? null : dialog;
    }

    /**
     * The offset takes effect only after setAttributes re-applies the changed params. The same
     * holds for updateDialogY.
     */
    public void updateDialogX(int x) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.x = x;
        this.getWindow().setAttributes(params);
    }

    public void updateDialogY(int y) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.y = y;
        this.getWindow().setAttributes(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener sits on the decor view, so touches anywhere in the window, including over
        // the icons' gaps, reach onTouch.
        getWindow().getDecorView().setOnTouchListener(this);

        // Let touches outside the dialog reach the windows behind it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) listener.handleAction(spec.id, null, null, null, null, false, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (videoView != null && videoView.unmuteButton != null) {
                videoView.unmuteButton.callOnClick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every event goes to the gesture detector first so taps and flings are seen, and the method
     * always returns true so the decor view consumes the whole stream. Dragging works on raw
     * screen coordinates: the last position is stored on ACTION_DOWN and each ACTION_MOVE adds the
     * delta to the window offset. For example, a finger moving from raw x 500 to 520 adds 20 to
     * params.x. While expanded, the coordinates are zeroed and moves are ignored, so the
     * full-screen window stays put.
     */
    @Override
    public boolean onTouch(View view, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!expanded) {
                    scale = 1.05f;
                    view.setScaleX(1.05f);
                    view.setScaleY(scale);
                }
                touchX = (int)e.getRawX();
                touchY = (int)e.getRawY();

                // Re-applying the collapsed size on each press keeps the window at the collapsed
                // size before a drag begins.
                if (!expanded) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.width = (int)collapsedWidth;
                    params.height = (int)collapsedHeight;
                    getWindow().setAttributes(params);
                } else {
                    touchX = 0;
                    touchY = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!expanded) {
                    int movedX = (int) e.getRawX() - touchX;
                    int movedY = (int)e.getRawY() - touchY;

                    if (Math.abs(movedX) > 0 || Math.abs(movedY) > 0) {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.x += movedX;
                        params.y += movedY;

                        getWindow().setAttributes(params);
                    }

                    // The reference point advances after every move, so each event adds only its
                    // own step rather than the total from the press.
                    touchX = (int)e.getRawX();
                    touchY = (int)e.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!expanded) {
                    scale = 1.0f;
                    view.setScaleX(1.0f);
                    view.setScaleY(scale);
                }
                break;
        }

        return true;
    }

    public final void invalidateLayout() {
        content.invalidate();
        container.invalidate();

        content.requestLayout();
        container.requestLayout();
    }

    /**
     * With NO_GRAVITY the x and y offsets are measured from the screen centre. For example, a
     * 1080-wide screen with a 300-wide window gives x = -390 for START, putting the left edge at
     * 0, before marginLeft is added. END gives 390 - marginRight. Y works the same way: BOTTOM
     * pushes down by half the spare height minus marginBottom, and any other value pulls up and
     * adds marginTop.
     */
    public final void applyCollapsedState() {
        this.getWindow().setLayout((int)collapsedWidth, (int)collapsedHeight);

        background.setCornerRadius(StoryUtils.dpToPx(cornerRadius));
        background.setColor(Color.TRANSPARENT);

        this.getWindow().setBackgroundDrawable(background);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.NO_GRAVITY;
        if (spec.root.alignX.equals("START")) {
            params.x = (int)(-(screenWidth - collapsedWidth) / 2f) + marginLeft;
        } else {
            params.x = (int)((screenWidth - collapsedWidth) / 2f) - marginRight;
        }

        if (spec.root.alignY.equals("BOTTOM")) {
            params.y = (int)((screenHeight - collapsedHeight) / 2f) - marginBottom;
        } else {
            params.y = (int)(-(screenHeight - collapsedHeight) / 2f) + marginTop;
        }
        
        this.getWindow().setAttributes(params);

        // Content is pinned to the window size so it does not keep its full-screen size after
        // collapsing.
        ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
        contentLayoutParams.width = (int)collapsedWidth;
        contentLayoutParams.height = (int)collapsedHeight;
        content.setLayoutParams(contentLayoutParams);

        if (expandButton != null && showButtons) {
            expandButton.setVisibility(View.VISIBLE);
        }
        if (minimizeButton != null && showButtons) {
            minimizeButton.setVisibility(View.GONE);
        }
        if (closeButton != null) {
            StoryUtils.setSquareSizeAndMargins(closeButton, collapsedIconSize, iconMargin, 0, 0, iconMargin);
        }
        // The video view is told the current value of expanded, which toggle has already flipped
        // before this runs from the animation end.
        if (videoView != null) videoView.setState(expanded);
    }

    /**
     * Fills the screen at offset 0. The background is black unless the root style's background is
     * a hex colour with non-zero alpha, in which case that colour is used. Corners are square
     * while expanded.
     */
    public final void applyExpandedState() {
        this.getWindow().setLayout(screenWidth, screenHeight);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.gravity = Gravity.NO_GRAVITY;
        this.getWindow().setAttributes(params);

        background.setCornerRadius(0);
        background.setColor(Color.BLACK);

        if (SurveyStyle.isHexColor(spec.root.styles.backgroundColor) && SurveyStyle.getHexAlpha(spec.root.styles.backgroundColor) != 0x00) {
            background.setColor(Color.parseColor(spec.root.styles.backgroundColor));
        }

        this.getWindow().setBackgroundDrawable(background);

        ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
        contentLayoutParams.width = screenWidth;
        contentLayoutParams.height = screenHeight;

        if (expandButton != null && showButtons) {
            expandButton.setVisibility(View.GONE);
        }
        if (minimizeButton != null && showButtons) {
            minimizeButton.setVisibility(View.VISIBLE);
        }
        if (closeButton != null) {
            StoryUtils.setSquareSizeAndMargins(closeButton, expandedIconSize, iconMargin + videoOffset, 0, 0, iconMargin);
        }
        content.setLayoutParams(contentLayoutParams);
        if (videoView != null) videoView.setState(expanded);
    }

    /**
     * Sets collapsedWidth from pipWidth in pixels and derives the height from the video's aspect
     * ratio. For example, pipWidth 300 px at 1920 by 1080 gives a height of 300 * 1080 / 1920 =
     * 168 with integer division. It stops descending at a matching VIDEO node.
     */
    public final void findVideo(AdData data) {
        if (data == null) return;

        // data.videoSettings is read before the type test, so every node visited needs media. Each match
        // overwrites the earlier one, so the last video in depth-first order sets the collapsed
        // size.
        int videoWidth = (int)StoryUtils.dpToPx(data.videoSettings.pipWidth);
        if (data.layoutType.equals("VIDEO") && data.videoSettings.videoHeight != 0 && data.videoSettings.videoWidth != 0) {
            collapsedWidth = videoWidth;
            collapsedHeight = videoWidth * data.videoSettings.videoHeight / data.videoSettings.videoWidth;
            this.video = data.videoSettings;
            int videoHeight = screenWidth * data.videoSettings.videoHeight / data.videoSettings.videoWidth;
            // This is the gap above a full-width video when expanded. For example, a 1080 x 2340
            // screen at 16:9 gives a video height of about 607 and an offset of about 866. The
            // minimize and close buttons are pushed down by it.
            videoOffset = (screenHeight - videoHeight) / 2;
        } else {
            for (AdData ad : data.layouts) {
                findVideo(ad);
            }
        }
    }

    /**
     * The start values are read from the live window params, so a toggle begins from wherever the
     * user dragged the window. The targets are full screen at offset 0 when expanding. When
     * collapsing, they are the collapsed size near the bottom-left, 40 px in from each edge. When
     * the 50 ms animation ends, the full state is applied, so applyCollapsedState moves the window
     * to its aligned, margin-based position.
     */
    public final void toggle() {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        int currentWidth = params.width;
        int currentHeight = params.height;
        int currentX = params.x;
        int currentY = params.y;

        int width = expanded ? (int)collapsedWidth : screenWidth;
        int height = expanded ? (int)collapsedHeight : screenHeight;
        int x = expanded ? ((int)(-(screenWidth - collapsedWidth) / 2f)) + 40 : 0;
        int y = expanded ? ((int)((screenHeight - collapsedHeight) / 2f)) - 40 : 0;

        // The action is reported before expanded flips, so it names the change about to happen.
        String type = expanded ? "COLLAPSE" : "EXPAND";
        this.listener.handleAction(this.spec.id, type, type, null, "ANDROID", false, false);

        // Each update listener passes the animated value to the matching updateDialog method,
        // which resizes or moves the window frame by frame.
        ValueAnimator widthAnimator = ObjectAnimator.ofInt(this, "dialogWidth", currentWidth, width);
        widthAnimator.addUpdateListener(this::onWidthAnimation);

        ValueAnimator heightAnimator = ObjectAnimator.ofInt(this, "dialogHeight", currentHeight, height);
        heightAnimator.addUpdateListener(this::onHeightAnimation);

        ValueAnimator xAnimator = ObjectAnimator.ofInt(this, "dialogX", currentX, x);
        xAnimator.addUpdateListener(this::onXAnimation);

        ValueAnimator yAnimator = ObjectAnimator.ofInt(this, "dialogY", currentY, y);
        yAnimator.addUpdateListener(this::onYAnimation);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(50);
        animatorSet.playTogether(widthAnimator, heightAnimator, xAnimator, yAnimator); // Play them together

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (expanded) runExpandedState();
                else runCollapsedState();

                runInvalidate();
            }
        });


        animatorSet.start();

        // The flip happens right after start so the end listener, which runs later, applies the
        // state just entered.
        expanded = !expanded;
    }

    /**
     * Window and content are resized together so the content tracks the window on every animation
     * frame. updateDialogHeight does the same for height.
     */
    public void updateDialogWidth(int width) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = width;
        this.getWindow().setAttributes(params);

        ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
        contentLayoutParams.width = width;
        content.setLayoutParams(contentLayoutParams);
    }

    public void updateDialogHeight(int height) {
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = height;
        this.getWindow().setAttributes(params);

        ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
        contentLayoutParams.height = height;
        content.setLayoutParams(contentLayoutParams);
    }

    private void onExpandClick(View view) {
        toggle();
    }

    private void onMinimizeClick(View view) {
        toggle();
    }

    private void onWidthAnimation(ValueAnimator animation) {
        int width = (int) animation.getAnimatedValue();
        updateDialogWidth(width);
    }

    private void onHeightAnimation(ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        updateDialogHeight(height);
    }

    private void onXAnimation(ValueAnimator animation) {
        updateDialogX((int) animation.getAnimatedValue());
    }

    private void onYAnimation(ValueAnimator animation) {
        updateDialogY((int) animation.getAnimatedValue());
    }

    private void runExpandedState() {
        applyExpandedState();
    }

    private void runCollapsedState() {
        applyCollapsedState();
    }

    /**
     * Called once after each toggle animation so content and container are measured again at their
     * final size.
     */
    private void runInvalidate() {
        invalidateLayout();
    }
}
