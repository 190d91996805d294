package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.story.SurveyStyle;

import story.model.AdData;
import story.model.AdResponse;
import story.model.MediaInfo;
import story.model.TextStyle;

import java.util.Objects;

import app.core.FlowManager;
import app.core.LayoutIds;
import app.core.StringIds;
import app.core.ViewIds;

import app.player.StoryUtils;
import app.player.ViewBuilder;

/**
 * Dialog that shows an interstitial ad and reports clicks and cancellation to a listener.
 */
public class InterstitialDialog extends Dialog {

    /**
     * Ad data shown by this dialog.
     */
    public AdResponse adResponse;

    /**
     * Listener notified of clicks and cancellation.
     */
    public FlowManager.ActionListener listener;

    /**
     * Main content view.
     */
    public View view;

    /**
     * Optional second view, laid over the content.
     */
    public View secondaryView;

    /**
     * First item of the ad data, used to build the main view.
     */
    public AdData mainItem;

    /**
     * Second item of the ad data, if present.
     */
    public AdData secondaryItem;

    /**
     * Layout holding the scrollable content and the overlays.
     */
    public FrameLayout frameLayout;

    /**
     * Default constructor for the InterstitialDialog.
     *
     * Initialize the view and the layout, and set the dialog theme.
     */
    public InterstitialDialog(Context context) {
        super(context, StringIds.dialogTheme);
        try {
            // Failures while setting the system UI flags are printed and ignored, so construction
            // still reaches setContentView.
            if (getWindow() != null) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inflation must happen before any findViewById call, since buildContentLayout looks up
        // the container in this layout.
        setContentView(LayoutInflater.from(context).inflate(LayoutIds.dialogLayout, null));
        setOnCancelListener(di -> onCancelled(di));
        getWindow().getAttributes().windowAnimations = StringIds.dialogAnimation;
    }

    /**
     * Create the dialog, for an interstitial ad.
     * @param activity      The current activity context.
     * @param adResponse     The ad to display.
     * @param listener      The listener for ad events.
     * @return              The InterstitialDialog created, or null if its main view could not be built.
     */
    public static InterstitialDialog create(
            Activity activity, AdResponse adResponse, FlowManager.ActionListener listener) {
        InterstitialDialog dialog = new InterstitialDialog(activity);
        dialog.setAdResponse(adResponse);
        dialog.setListener(listener);
        dialog.buildViews(activity);
        // Only a missing main view gives null; the dialog is still returned if the content layout
        // fails, just without the overlay frame attached.
        if (dialog.view == null)
            return null;
        return dialog;
    }

    /**
     * Called when the dialog is cancelled; the listener is notified.
     */
    private void onCancelled(DialogInterface di) {
        // The second-to-last flag is false here and true for the close button, so the listener can
        // tell a cancel from a close click.
        if (listener != null)
            listener.handleAction(adResponse.id, null, null, null, null, false, true);
    }

    /**
     * Called when the close button is clicked.
     */
    private void onCloseClicked(View view) {
        listener.handleAction(adResponse.id, null, null, null, null, true, true);
    }

    /**
     * Safely dismiss the dialog.
     */
    public void dismissSafely() {
        // Exceptions thrown by dismiss are printed and swallowed, so callers never see a dismiss
        // failure.
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Build the views for the dialog.
     * @param activity Activity
     */
    public void buildViews(Activity activity) {
        // The item list must hold at least one entry, or get(0) throws. Items after the second are
        // ignored.
        mainItem = adResponse.root.layouts.get(0);
        if (adResponse.root.layouts.size() > 1)
            secondaryItem = adResponse.root.layouts.get(1);
        if (secondaryItem != null)
            secondaryView = ViewBuilder.buildView(new ContextThemeWrapper(activity, StringIds.contentTheme), secondaryItem, adResponse, listener, false);
        // Objects.equals tolerates a null type, which falls through to the single-item view
        // built from mainItem.
        if (Objects.equals(adResponse.type, "FULLPAGEMODAL"))
            view = ViewBuilder.buildFullPageView(activity, adResponse, listener);
        else
            view = ViewBuilder.buildView(new ContextThemeWrapper(activity, StringIds.contentTheme), mainItem, adResponse, listener, false);
        if (view == null)
            return;

        // This call creates frameLayout, so it must run before addSecondaryView and addButton,
        // which add children to it.
        ViewGroup contentLayout = buildContentLayout();
        if (contentLayout == null)
            return;
        // The secondary view is added before the close button, so the button is drawn above it in
        // the frame.
        addSecondaryView();
        addButton(activity);

        contentLayout.addView(frameLayout);
    }

    /**
     * Create and add the close button.
     * @param context   The current activity context.
     */
    public void addButton(Context context) {
        try {
            MediaInfo videoSource = adResponse.root.videoSettings;
            int height = (int) StoryUtils.dpToPx(videoSource.maxPipIconSize);
            // Any alignment other than "END", including a different case, places the button at the
            // start. It is always at the top.
            int gravity = (videoSource.position.equals("END") ? Gravity.END : Gravity.START)
                    | Gravity.TOP;

            // The margins array is read as top, right, bottom, left and needs four entries. A
            // short array or null field is caught, and no button is added.
            int topMargin = (int) StoryUtils.dpToPx(videoSource.margin[0]);
            int rightMargin = (int) StoryUtils.dpToPx(videoSource.margin[1]);
            int bottomMargin = (int) StoryUtils.dpToPx(videoSource.margin[2]);
            int leftMargin = (int) StoryUtils.dpToPx(videoSource.margin[3]);

            View closeButton = StoryUtils.createImageView(context,
                    videoSource.closeButtonUrl, height, gravity, topMargin, rightMargin, bottomMargin, leftMargin);
            if (closeButton != null) {
                frameLayout.addView(closeButton);
                closeButton.setOnClickListener(v -> onCloseClicked(v));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change the current ad response for this dialog.
     * @param adResponse    The new ad to display.
     */
    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    /**
     * Change the action listener.
     * @param listener  The new action listener.
     */
    public void setListener(FlowManager.ActionListener listener) {
        this.listener = listener;
    }


    /**
     * Build the content layout based on the ad response data.
     * @return  The content layout, or null if it could not be built.
     */
    public LinearLayout buildContentLayout() {
        try {
            LinearLayout container = findViewById(ViewIds.contentContainer);
            if (adResponse != null ) {
                // The background color is only applied when it passes the hex check.
                if (SurveyStyle.isHexColor(adResponse.root.styles.backgroundColor)) {
                    container.setBackgroundColor(
                            Color.parseColor(adResponse.root.styles.backgroundColor));
                }
                // A nonzero radius replaces the plain color with a shape; a color that fails the
                // hex check leaves the container as it is.
                if(adResponse.root.styles.cornerRadius.intValue()!=0 && SurveyStyle.isHexColor(adResponse.root.styles.backgroundColor)) {
                    float radius = StoryUtils.dpToPx(adResponse.root.styles.cornerRadius.intValue());
                    /* just the top left and top right corners */
                    float[] outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};

                    ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
                    shapeDrawable.getPaint().setColor(Color.parseColor(adResponse.root.styles.backgroundColor));
                    container.setBackground(shapeDrawable);
                }

                ScrollView scrollView = new ScrollView(getContext());
                // Content shorter than the viewport is stretched to fill it.
                scrollView.setFillViewport(true);
                scrollView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                scrollView.addView(view);

                frameLayout = new FrameLayout(getContext());
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // The background media is added to the frame before the scroll view, so it sits
                // underneath the content.
                if(!adResponse.root.styles.getBackgroundUrl().isEmpty()) {
                    TextStyle textStyle = adResponse.root.styles;
                    ImageView.ScaleType scaleType = StoryUtils.parseScaleType(textStyle);

                    StoryUtils.showMedia(getContext(), frameLayout,  textStyle.backgroundUrl, scaleType, textStyle.backgroundType,
                            adResponse.root.width, adResponse.root.height);
                }
                frameLayout.addView(scrollView);
                return container;
            }
            // Without an ad response the dialog is dismissed and no layout is returned.
            dismissSafely();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Add the secondary view to the dialog.
     */
    public void addSecondaryView() {
        try {
            if (secondaryView != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = ViewBuilder.toGravity(secondaryItem.alignX) |
                        ViewBuilder.toGravity(secondaryItem.alignY);
                // These margins are read as top, right, bottom, left, with index 3 as the left
                // margin. This is the close button's order too.
                int topMargin = (int) StoryUtils.dpToPx(secondaryItem.margin[0]);
                int rightMargin = (int) StoryUtils.dpToPx(secondaryItem.margin[1]);
                int bottomMargin = (int) StoryUtils.dpToPx(secondaryItem.margin[2]);
                layoutParams.setMargins((int) StoryUtils.dpToPx(secondaryItem.margin[3]), topMargin, rightMargin, bottomMargin);
                frameLayout.addView(secondaryView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
