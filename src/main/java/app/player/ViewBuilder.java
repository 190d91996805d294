/*
 * Turns a tree of AdData nodes into an Android view hierarchy and also walks the same tree to
 * gather what must be fetched beforehand: images, Lottie files, placeholder keys, fonts,
 * preloadable web views and video nodes. The buildView entry points call createView, which
 * switches on layoutType and recurses into children; GRID and HORIZONTALSCROLL go through
 * buildRows, which calls back into buildView for each cell. Each branch creates its view, sets
 * layout params first, then applies size, margins and padding through the shared helpers, because
 * applySize writes into the params already on the view. A null from any child build makes its
 * parent return null too, so one failed node cancels the whole enclosing tree. Clicks are passed
 * to the FlowManager.ActionListener that is carried down the recursion.
 */
package app.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.story.DrawableFactory;
import app.story.FontLoader;
import app.story.LottieLoader;
import app.story.Logger;
import app.story.SurveyStyle;

import app.core.DrawableIds;
import app.core.FlowManager;
import app.core.InsightsManager;
import app.core.StringIds;

import app.story2.VideoWatchedListener;

import carousel.CarouselView;
import app.analytics.EventTracker;
import webview.WebViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import story.model.AdData;
import story.model.AdResponse;
import story.model.FontSpec;
import story.model.GridConfig;
import story.model.SurveyQuestion;
import story.model.TextStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ViewBuilder {
    /**
     * Walks the tree depth-first, parent before children, and keeps duplicates. For example, a
     * CONTAINER with an IMAGE background holding one IMAGE child gives [background URL, child
     * value].
     */
    public static List<String> collectImageUrls(AdData adData) {
        List<String> imageUrls = new ArrayList<>();
        // For image nodes the URL is the node's value itself.
        if (adData.layoutType.equals("IMAGE") || adData.layoutType.equals("SHAPEABLEIMAGE")) {
            imageUrls.add(adData.value);
        }
        // A CONTAINER background counts only when its backgroundType is IMAGE; a LOTTIE background
        // is collected by collectLottieUrls instead.
        if (adData.layoutType.equals("CONTAINER") && !adData.styles.getBackgroundUrl().isEmpty()) {
            if (Objects.equals(adData.styles.backgroundType, "IMAGE")) {
                imageUrls.add(adData.styles.backgroundUrl);
            }
        }
        // A VIDEO node can add up to six still images, in the order poster, thumbnail, start
        // frame, end frame, play button, pause button, with empty entries skipped.
        if (adData.layoutType.equals("VIDEO")) {
            if (adData.videoSettings != null) {
                if (adData.videoSettings.posterUrl != null && !adData.videoSettings.posterUrl.isEmpty()) {
                    imageUrls.add(adData.videoSettings.posterUrl);
                }
                if (adData.videoSettings.thumbnailUrl != null && !adData.videoSettings.thumbnailUrl.isEmpty()) {
                    imageUrls.add(adData.videoSettings.thumbnailUrl);
                }
                if (adData.videoSettings.startFrameUrl != null && !adData.videoSettings.startFrameUrl.isEmpty()) {
                    imageUrls.add(adData.videoSettings.startFrameUrl);
                }
                if (adData.videoSettings.endFrameUrl != null && !adData.videoSettings.endFrameUrl.isEmpty()) {
                    imageUrls.add(adData.videoSettings.endFrameUrl);
                }
                if (!adData.videoSettings.playButtonUrl.isEmpty()) {
                    imageUrls.add(adData.videoSettings.playButtonUrl);
                }
                if (!adData.videoSettings.pauseButtonUrl.isEmpty()) {
                    imageUrls.add(adData.videoSettings.pauseButtonUrl);
                }
            }
        }
        // Recursion covers every child whatever its type, so images inside carousels, grids and
        // video overlays are found too.
        for (AdData childAd : adData.layouts) {
            imageUrls.addAll(collectImageUrls(childAd));
        }
        return imageUrls;
    }

    /**
     * Same depth-first walk as collectImageUrls, limited to LOTTIE node values and CONTAINER
     * backgrounds whose backgroundType is LOTTIE. REWARD nodes are not collected here, even though
     * they can fall through to the LOTTIE branch when built.
     */
    public static List<String> collectLottieUrls(AdData adData) {
        List<String> lottieUrls = new ArrayList<>();
        if (adData.layoutType.equals("LOTTIE")) {
            lottieUrls.add(adData.value);
        }
        // case for background lottie
        if (adData.layoutType.equals("CONTAINER") && !adData.styles.getBackgroundUrl().isEmpty()) {
            if (Objects.equals(adData.styles.backgroundType, "LOTTIE")) {
                lottieUrls.add(adData.styles.backgroundUrl);
            }
        }
        for (AdData childAd : adData.layouts) {
            lottieUrls.addAll(collectLottieUrls(childAd));
        }
        return lottieUrls;
    }

    /**
     * Returns VIDEO nodes that have both settings and a source value, in depth-first order; a node
     * that fails either check is left out but its children are still searched.
     */
    public static List<AdData> collectVideoElements(AdData root) {
        List<AdData> videos = new ArrayList<>();
        if (root.layoutType.equals("VIDEO") && root.videoSettings != null && root.value != null) {
            videos.add(root);
        }
        for (AdData child : root.layouts) {
            videos.addAll(collectVideoElements(child));
        }
        return videos;
    }

    /**
     * Walks the whole tree the same way as the other collectors, so preloaded web views can sit at
     * any depth.
     */
    public static List<AdData> collectWebViewElements(AdData adData) {
        List<AdData> webviews = new ArrayList<>();
        // Only WEBVIEW elements flagged for preload are returned. The WEBVIEW case reuses
        // adData.webViewHolder when it is set.
        if (adData.layoutType.equals("WEBVIEW") && adData.preloadWebview) {
            webviews.add(adData);
        }
        for (AdData childAd : adData.layouts) {
            webviews.addAll(collectWebViewElements(childAd));
        }
        return webviews;
    }

    /**
     * Any value other than HORIZONTAL, including unknown ones, gives a vertical layout. The
     * argument must be non-null, since switching on a null String throws.
     */
    public static int toOrientation(String str) {
        switch (str) {
            case "HORIZONTAL":
                return LinearLayout.HORIZONTAL;
            case "VERTICAL":
            default:
                return LinearLayout.VERTICAL;
        }
    }

    /**
     * Maps one keyword to one Gravity constant; combinations are not parsed, and unknown keywords
     * give NO_GRAVITY. A null argument throws, as with any String switch.
     */
    public static int toGravity(String alignment) {
        switch (alignment) {
            case "CENTER":
                return Gravity.CENTER;
            case "START":
                return Gravity.START;
            case "END":
                return Gravity.END;
            case "TOP":
                return Gravity.TOP;
            case "BOTTOM":
                return Gravity.BOTTOM;
            default:
                return Gravity.NO_GRAVITY;
        }
    }

    /**
     * Builds from the response root with the story theme applied, passing isNested false; the
     * overload it calls also marks the build as root.
     */
    public static View buildView(Context context, AdResponse adResponse, FlowManager.ActionListener actionListener) {
        AdData adData = adResponse.root;
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, StringIds.storyTheme);
        return ViewBuilder.buildView(contextThemeWrapper, adData, adResponse, actionListener, false);
    }

    /**
     * The first item of the root, built to fill the whole page (FULLPAGEMODAL).
     */
    public static View buildFullPageView(Context context, AdResponse adResponse, FlowManager.ActionListener actionListener) {
        // Needs at least one child under the root, or get(0) throws. Because this page is not
        // response.root, the close button overlay in the CONTAINER branch is not added here.
        AdData page = adResponse.root.layouts.get(0);
        View view = ViewBuilder.buildView(new ContextThemeWrapper(context, StringIds.contentTheme), page, adResponse, actionListener, false);
        if (view != null) {
            // Replaces whatever params the builder set with match-parent in both directions, so
            // the page fills its parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public static View buildPreview(Context context, SurveyQuestion question) {
        AdData layout = question.content;
        if (layout != null && question.content == null) {
            return ViewBuilder.buildView(context, layout, new AdResponse(), null, false);
        }
        return null;
    }

    /**
     * Always passes isRoot true into createView; buildRows also uses this overload, so grid cells
     * report their clicks as root.
     */
    public static View buildView(Context context, AdData adData, AdResponse response, FlowManager.ActionListener actionListener, boolean isNested) {
        return createView(context, adData, response, actionListener, isNested, true);
    }

    /**
     * Returns null for an unknown layoutType and for any node that could not be built, and
     * containers pass that null upward. isRoot is handed unchanged to every child and ends up in
     * the click reports.
     */
    public static View createView(Context context, AdData adData, AdResponse response, FlowManager.ActionListener actionListener, boolean isNested, boolean isRoot) {
        TextStyle style = adData.styles;

        // A null layoutType would throw here, so every node in the tree must carry one.
        switch (adData.layoutType) {
            case "TEXT":
                MaterialTextView textView = new MaterialTextView(context);
                // The weight from the node lets siblings share the free space of a LinearLayout
                // parent.
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                textView.setLayoutParams(viewParams);
                // Width and height are first capped to the window size, then converted; -1 means
                // match parent and 0 leaves the view wrapping its content.
                applySize(textView, clampWidth(context, adData.width), clampHeight(context, adData.height));

                String resolvedTextStr = resolveText(adData.value, response);
                // The view is already built but is dropped when the text cannot be resolved, which
                // also cancels the parent.
                if (resolvedTextStr == null) return null;

                styleTextView(context, adData, style, textView, resolvedTextStr, false);

                applyMarginsAndPadding(textView, viewParams, adData);
                return textView;

            case "BUTTON":
                MaterialTextView button = new MaterialTextView(context);
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                button.setLayoutParams(buttonParams);
                applySize(button, clampWidth(context, adData.width), clampHeight(context, adData.height));

                String resolvedBtnText = resolveText(adData.value, response);
                if (resolvedBtnText == null) return null;
                // With customButtonStyle the look comes from DrawableFactory; otherwise the button
                // is styled like plain text.
                if (style.customButtonStyle) {
                    DrawableFactory.styleButton(context, adData, style, button, resolvedBtnText);
                } else {
                    styleTextView(context, adData, style, button, resolvedBtnText, false);
                }

                applyMarginsAndPadding(button, buttonParams, adData);
                // Setting gravity after the params are attached still takes effect, because the
                // view holds this same params object.
                buttonParams.gravity = toGravity(adData.alignX);

                // onAction is null-checked here, and a click is reported even when the node has no
                // action.
                if (adData.onAction != null) {
                    button.setOnClickListener(v -> {
                        if (actionListener != null)
                            actionListener.handleAction(response.id, adData.onAction.action, adData.onAction.action, adData.onAction.target, adData.onAction.platform, isRoot, false);
                    });
                } else {
                    // no action set: report the click without action details
                    button.setOnClickListener(v -> {
                        if (actionListener != null)
                            actionListener.handleAction(response.id, null, null, null, null, isRoot, false);
                    });
                }
                return button;

            case "CONTAINER":
                MaterialCardView materialCardView = new MaterialCardView(context);
                LinearLayout stackLayout = new LinearLayout(context);
                LinearLayout.LayoutParams stackParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ViewGroup.LayoutParams materialCardLP;
                // A nested container (a video overlay) goes into a FrameLayout, so it needs
                // FrameLayout params; those get no margins, as applyMargins only handles
                // LinearLayout params.
                if (!isNested) {
                    materialCardLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                } else {
                    materialCardLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }

                // Padding and margin arrays hold [top, right, bottom, left], while setPadding
                // takes left, top, right, bottom, hence the index order 3, 0, 1, 2.
                stackLayout.setPadding((int) StoryUtils.dpToPx(adData.padding[3]), (int) StoryUtils.dpToPx(adData.padding[0]), (int) StoryUtils.dpToPx(adData.padding[1]), (int) StoryUtils.dpToPx(adData.padding[2]));
                stackLayout.setLayoutParams(stackParams);
                stackLayout.setOrientation(toOrientation(adData.layoutDirection));
                stackLayout.setGravity(ViewBuilder.toGravity(adData.alignX));

                // Children are built with isNested false, so a CONTAINER directly inside another
                // gets LinearLayout params.
                for (AdData childAd : adData.layouts) {
                    View childView = createView(context, childAd, response, actionListener, false, isRoot);
                    // One child that fails to build discards the whole container.
                    if (childView == null) return null;

                    // With EQUAL distribution each child gets zero width and weight 1, so children
                    // share the width equally in a horizontal stack; three children each get a
                    // third. The new params drop the child's own size and gravity, so its margins
                    // are applied again.
                    if (adData.distribution.equals(AdData.EQUAL)) {
                        ViewGroup.MarginLayoutParams childParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                        childParam.setMargins(
                                (int) StoryUtils.dpToPx(childAd.margin[3]), (int) StoryUtils.dpToPx(childAd.margin[0]),
                                (int) StoryUtils.dpToPx(childAd.margin[1]), (int) StoryUtils.dpToPx(childAd.margin[2]));
                        childView.setLayoutParams(childParam);
                    }
                    stackLayout.addView(childView);
                }

                View cardContent = stackLayout;
                // Size goes on the inner stack, while the card itself only switches to match
                // parent for -1 values.
                applySize(cardContent, clampWidth(context, adData.width), clampHeight(context, adData.height));
                // width is compared after unboxing, so it must be non-null, like height below.
                if (adData.width == -1f) {
                    materialCardLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (adData.height.floatValue() == -1f) {
                    materialCardLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                // With a background URL, the stack is moved into a FrameLayout that loadBackground
                // fills, wrapped in a match-parent LinearLayout. From here on, cardContent names
                // the outermost view that goes into the card.
                if (!style.getBackgroundUrl().isEmpty()) {
                    LinearLayout wrapper = new LinearLayout(context);
                    wrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    FrameLayout fl = new FrameLayout(context);
                    fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    if (!adData.styles.getBackgroundUrl().isEmpty()) {
                        ImageView.ScaleType scaleType = StoryUtils.parseScaleType(adData.styles);
                        StoryUtils.showMedia(context, fl, adData.styles.backgroundUrl, scaleType, adData.styles.backgroundType, adData.width, adData.height);
                    }

                    fl.addView(cardContent);
                    wrapper.addView(fl);
                    cardContent = wrapper;
                }
                // The colour goes on the outermost content view, which is the wrapper when a
                // background URL is set, while the card itself stays transparent.
                if (SurveyStyle.isHexColor(style.backgroundColor)) {
                    cardContent.setBackgroundColor(Color.parseColor(style.backgroundColor));
                }

                materialCardView.setLayoutParams(materialCardLP);
                // transparent card background
                materialCardView.setCardBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                // Only takes effect for the non-nested case, where the card has LinearLayout
                // params.
                applyMargins(materialCardView, materialCardLP, adData);
                materialCardView.addView(cardContent);

                // Each card decoration is applied on its own, so a missing radius, width or colour
                // just leaves that property at the card's default.
                if (style.cornerRadius != null)
                    materialCardView.setRadius(StoryUtils.dpToPx(style.cornerRadius));
                if (style.borderWidth != null)
                    materialCardView.setStrokeWidth((int) StoryUtils.dpToPx(style.borderWidth));
                if (SurveyStyle.isHexColor(style.borderColor))
                    materialCardView.setStrokeColor(Color.parseColor(style.borderColor));

                materialCardView.setCardElevation(0);

                // close button overlay on the root element
                if (response != null && response.showClose && response.root == adData) {
                    // Reference equality limits the close button to the container that is the
                    // response root itself. A valid closeColor swaps in a tinted copy of the same
                    // icon.
                    ImageView closeIcon = new ImageView(context);
                    closeIcon.setImageResource(DrawableIds.closeIcon);
                    if (SurveyStyle.isHexColor(response.closeColor)) {
                        Drawable tinted = SurveyStyle.getTintedDrawable(
                                context,
                                DrawableIds.closeIcon,
                                Color.parseColor(response.closeColor)
                        );
                        closeIcon.setImageDrawable(tinted);
                    }
                    closeIcon.setAdjustViewBounds(true);
                    closeIcon.setScaleType(ImageView.ScaleType.FIT_XY);

                    MaterialCardView overlay = new MaterialCardView(context);
                    overlay.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    overlay.setRadius(360);
                    // The overlay is a square of closeSize plus padding on both sides; closeSize
                    // 24 with closePadding 8 gives 40dp, leaving 24dp for the icon inside the 8dp
                    // content padding.
                    FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(
                            (int) StoryUtils.dpToPx(response.closeSize + response.closePadding * 2),
                            (int) StoryUtils.dpToPx(response.closeSize + response.closePadding * 2));
                    overlay.setContentPadding(
                            (int) StoryUtils.dpToPx(response.closePadding),
                            (int) StoryUtils.dpToPx(response.closePadding),
                            (int) StoryUtils.dpToPx(response.closePadding),
                            (int) StoryUtils.dpToPx(response.closePadding));
                    // The card is a FrameLayout, so END pins the overlay to the trailing top
                    // corner, and being added after the content it draws above it.
                    overlayParams.gravity = Gravity.END;

                    overlay.setElevation(0);
                    overlay.setLayoutParams(overlayParams);
                    overlay.addView(closeIcon);
                    overlay.setOnClickListener(v -> {
                        if (actionListener != null)
                            actionListener.handleAction(response.id, null, null, null, null, true, true);
                    });
                    // Its click passes true as the last argument, which only this overlay does,
                    // and always reports isRoot as true.
                    materialCardView.addView(overlay);
                }

                // adData.onAction and its target and type must be non-null here, unlike BUTTON, which
                // checks for a null action. The click reports isRoot as false whatever was passed
                // in.
                if (!adData.onAction.target.isEmpty() && !adData.onAction.action.isEmpty()) {
                    materialCardView.setOnClickListener(v -> {
                        if (actionListener != null)
                            actionListener.handleAction(response.id, adData.onAction.action, adData.onAction.action, adData.onAction.target, adData.onAction.platform, false, false);
                    });
                }

                return materialCardView;

            case "CAROUSEL":
                // Every page is built before the carousel exists, and a single null page cancels
                // the carousel.
                List<View> childViews = new ArrayList<>();
                for (int i = 0, size = adData.layouts.size(); i < size; i++) {
                    View itemView = createView(context, adData.layouts.get(i), response, actionListener, false, isRoot);
                    if (itemView == null) return null;
                    childViews.add(itemView);
                }
                // CarouselView receives the node and the built pages; the layout params are set on
                // it afterwards.
                View carouselLayout = new CarouselView(context, adData, childViews);
                LinearLayout.LayoutParams carouselLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);

                carouselLayout.setLayoutParams(carouselLayoutParams);
                applyMarginsAndPadding(carouselLayout, carouselLayoutParams, adData);
                applySize(carouselLayout, clampWidth(context, adData.width), clampHeight(context, adData.height));
                return carouselLayout;

            case "GRID":
                // buildRows returns null for zero columns, no children or a failed cell, and then
                // the grid is dropped too.
                LinearLayout gridRows = buildRows(context, response, adData, actionListener, style, false);
                if (gridRows == null) return null;

                MaterialCardView materialCard = new MaterialCardView(context);
                LinearLayout.LayoutParams mcParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                materialCard.setLayoutParams(mcParams);
                materialCard.setCardBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                // mcParams already match the parent in width, so only height changes here.
                if (adData.width.floatValue() == -1f) {
                    mcParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (adData.height.floatValue() == -1f) {
                    mcParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                applyMargins(materialCard, mcParams, adData);

                materialCard.addView(gridRows);
                materialCard.setCardElevation(0);
                return materialCard;

            case "HORIZONTALSCROLL":
                LinearLayout hsRows = buildRows(context, response, adData, actionListener, style, true);
                if (hsRows == null) return null;

                HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
                horizontalScrollView.setHorizontalScrollBarEnabled(false);

                LinearLayout.LayoutParams hsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // left, top, right, bottom
                hsParams.setMargins(0, (int) StoryUtils.dpToPx(adData.margin[0]), 0, (int) StoryUtils.dpToPx(adData.margin[2]));

                if (adData.width.floatValue() == -1f) {
                    hsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                if (adData.height.floatValue() == -1f) {
                    hsParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                horizontalScrollView.setLayoutParams(hsParams);
                horizontalScrollView.addView(hsRows);
                return horizontalScrollView;

            case "VIDEO":
                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                vlp.gravity = toGravity(adData.alignX);

                // A hidden video returns null, which makes any container or carousel that holds it
                // return null as well.
                if (adData.videoSettings.hidden) return null;

                View overlayView = null;
                if (adData.layouts.size() > 0) {
                    // Only the first child is used as the overlay, and it is built as nested so
                    // that a CONTAINER there picks FrameLayout params.
                    overlayView = createView(context, adData.layouts.get(0), response, actionListener, true, isRoot);
                    if (overlayView == null) return null;

                    // Only a CONTAINER switches to FrameLayout.LayoutParams when isNested is true.
                    // Every other type sets LinearLayout.LayoutParams on itself, so the overlay
                    // gets FrameLayout params with the same size and margins.
                    FrameLayout.LayoutParams olp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) overlayView.getLayoutParams());
                    olp.gravity = toGravity(adData.layouts.get(0).alignX);
                    overlayView.setLayoutParams(olp);
                }

                // VideoOverlayView gets the node, the optional overlay, the response, a watch
                // listener and the action listener.
                VideoOverlayView videoOverlayView = new VideoOverlayView(context, adData, overlayView, response, new VideoWatchedListener() {
                    @Override
                    public void onWatched(String watchedPercent) {
                        String sessionId = InsightsManager.getInstance().getSessionManager().id;
                        String sessionName = InsightsManager.getInstance().getSessionManager().name;

                        // Progress is not reported without both an active session id and a
                        // response id.
                        if (sessionId == null || sessionId.isEmpty() || response.id == null || response.id.isEmpty()) {
                            return;
                        }

                        // Reported as an interaction with the flow: the watched percentage is the
                        // action data and the session id rides along as the extra.
                        EventTracker.trackInteraction(
                                sessionName,
                                response.id,
                                response.type,
                                "videoWatched",
                                null,
                                false,
                                null,
                                null,
                                null,
                                watchedPercent,
                                sessionId
                        );
                    }
                }, actionListener);

                // vlp was made before the hidden check, and it is attached only now that a view
                // exists.
                videoOverlayView.setLayoutParams(vlp);
                applyMarginsAndPadding(videoOverlayView, vlp, adData);

                applySize(videoOverlayView, clampWidth(context, adData.width), clampHeight(context, adData.height));
                return videoOverlayView;

            case "IMAGE":
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);

                ivParams.gravity = toGravity(adData.alignX);

                imageView.setLayoutParams(ivParams);
                applyMarginsAndPadding(imageView, ivParams, adData);

                applySize(imageView, clampWidth(context, adData.width), clampHeight(context, adData.height));

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // When either side is 0, applySize leaves it wrapping content, and
                // adjustViewBounds lets that side follow the image's aspect ratio.
                if (adData.width.floatValue() == 0f || adData.height.floatValue() == 0f) {
                    imageView.setAdjustViewBounds(true);
                }

                if (SurveyStyle.isHexColor(style.backgroundColor)) {
                    imageView.setBackgroundColor(Color.parseColor(style.backgroundColor));
                }

                StoryUtils.loadImage(adData.value, context, imageView);
                // The listener is always attached, so onAction must be non-null; an action of NONE
                // makes clicks do nothing.
                imageView.setOnClickListener(v -> {
                    if (actionListener != null && !Objects.equals(adData.onAction.action, "NONE")) {
                        actionListener.handleAction(response.id, adData.onAction.action, adData.onAction.action, adData.onAction.target, adData.onAction.platform, isRoot, false);
                    }
                });
                return imageView;

            case "SHAPEABLEIMAGE":
                ShapeableImageView shapeableImageView = new ShapeableImageView(context);
                LinearLayout.LayoutParams sivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                sivParams.gravity = toGravity(adData.alignX);

                shapeableImageView.setLayoutParams(sivParams);
                applyMarginsAndPadding(shapeableImageView, sivParams, adData);

                applySize(shapeableImageView, clampWidth(context, adData.width), clampHeight(context, adData.height));
                // Corners are rounded through the shape model, so the image content is clipped to
                // the radius; this type gets no click listener.
                if (style.cornerRadius != null) {
                    shapeableImageView.setShapeAppearanceModel(shapeableImageView.getShapeAppearanceModel().withCornerSize(StoryUtils.dpToPx(style.cornerRadius)));
                }
                if (SurveyStyle.isHexColor(style.backgroundColor)) {
                    shapeableImageView.setBackgroundColor(Color.parseColor(style.backgroundColor));
                }

                shapeableImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (adData.width.floatValue() == 0f || adData.height.floatValue() == 0f) {
                    shapeableImageView.setAdjustViewBounds(true);
                }

                StoryUtils.loadImage(adData.value, context, shapeableImageView);

                return shapeableImageView;

            case "REWARD":
                LinearLayout.LayoutParams rewardedVideoLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                rewardedVideoLP.gravity = toGravity(adData.alignX);
                // When SwitchableMediaView.create returns a view it is sized like any other leaf;
                // a null result drops into the LOTTIE branch with the same node.
                View rewardedVideo = SwitchableMediaView.create(context, adData, response, actionListener);
                if (rewardedVideo != null) {
                    rewardedVideo.setLayoutParams(rewardedVideoLP);
                    applyMarginsAndPadding(rewardedVideo, rewardedVideoLP, adData);
                    applySize(rewardedVideo, clampWidth(context, adData.width), clampHeight(context, adData.height));

                    return rewardedVideo;
                }
                // no reward view: falls through to LOTTIE

            case "LOTTIE":
                // Without a source value there is nothing to load, so the node is dropped along
                // with its parent.
                if (adData.value == null || adData.value.isEmpty()) return null;

                LottieAnimationView lottie = new LottieAnimationView(context);

                // A composition already in LottieLoader's cache is set at once; otherwise
                // LottieLoader loads it into this view.
                LottieComposition composition = LottieLoader.getInstance().getCached(adData.value);
                lottie.setAdjustViewBounds(true);
                if (composition != null) {
                    lottie.setComposition(composition);
                } else {
                    LottieLoader.load(context, lottie, adData.value);
                }

                // loop is a nullable Boolean, so only an explicit true repeats forever; null or
                // false keep the default repeat count.
                if (adData.lottieSettings.loop != null && adData.lottieSettings.loop) {
                    lottie.setRepeatCount(ValueAnimator.INFINITE);
                }
                lottie.setSpeed(adData.lottieSettings.speed);
                LinearLayout.LayoutParams lottieParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                lottie.setLayoutParams(lottieParams);
                applySize(lottie, clampWidth(context, adData.width), clampHeight(context, adData.height));

                applyMarginsAndPadding(lottie, lottieParams, adData);
                lottieParams.gravity = toGravity(adData.alignX);
                lottie.playAnimation();

                // Unlike IMAGE, this click always reports isRoot as true, whatever was passed in.
                lottie.setOnClickListener(v -> {
                    if (actionListener != null && !Objects.equals(adData.onAction.action, "NONE")) {
                        actionListener.handleAction(response.id, adData.onAction.action, adData.onAction.action, adData.onAction.target, adData.onAction.platform, true, false);
                    }
                });
                return lottie;

            case "WEBVIEW":
                // A holder set during preloading is reused; otherwise a new one is made here and
                // the build goes on.
                WebViewHolder holder = adData.webViewHolder;
                if (holder == null) {
                    Logger.log("Webview not preloaded, creating new one");
                    holder = new WebViewHolder(context, adData);
                }
                // The listener is bound again on each build, so a reused holder reports to the
                // current flow.
                holder.setActionListener(actionListener);
                holder.setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, adData.layoutWeight);
                holder.setLayoutParams(webviewParams);
                applySize(holder, clampWidth(context, adData.width), clampHeight(context, adData.height));
                applyMarginsAndPadding(holder, webviewParams, adData);
                webviewParams.gravity = toGravity(adData.alignX);
                return holder;

            default:
                return null;
        }
    }

    /**
     * Lays the children out row by row, at most columns cells per row, and returns the rows
     * stacked in a vertical layout. Cells in a row share its width through weight 1; for a
     * horizontal scroll each cell instead takes a fixed size from its own first child.
     */
    public static LinearLayout buildRows(Context context, AdResponse response, AdData ad, FlowManager.ActionListener actionListener, TextStyle style, Boolean isHorizontal) {
        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridConfig gridConfig = ad.gridSettings;

        int rows, columns, childCount;
        childCount = ad.layouts.size();
        columns = gridConfig.columns;      // Number of columns in each row

        if (columns > 0 && !ad.layouts.isEmpty()) {
            // Rows are rounded up; 7 children in 3 columns give 3 rows, the last holding one cell.
            rows = (int) Math.ceil((double) childCount / columns); // Calculate dynamic rows
        } else {
            return null;
        }

        int index = 0;

        // index keeps running across rows, so children fill the grid left to right, then top to
        // bottom.
        for (int i = 0; i < rows; i++) {

            // Create a LinearLayout for each row
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            for (int col = 0; col < columns; col++) {

                // Slots past the last child stay empty, so a short last row is left unfilled.
                if (index < childCount) {
                    AdData childAd = ad.layouts.get(index++);

                    // Built through buildView, so each cell is built with isRoot true.
                    View card = buildView(context, childAd, response, actionListener, false);
                    if (card == null) return null;

                    // Layout parameters for the grid child
                    LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);

                    // The fixed size requires each cell to have at least one child, since get(0)
                    // is read here.
                    if (isHorizontal) {
                        // Size taken from the child's first element
                        int width = (int) StoryUtils.dpToPx(childAd.layouts.get(0).width);
                        int height = (int) StoryUtils.dpToPx(childAd.layouts.get(0).height);
                        cardParams = new LinearLayout.LayoutParams(width, height);
                    }

                    // Let the card's first child fill the card
                    if (card instanceof ViewGroup) {
                        // Cards from the CONTAINER branch are MaterialCardViews, which are
                        // FrameLayouts, so FrameLayout params fit their first child.
                        ViewGroup vg = (ViewGroup) card;
                        if (vg.getChildCount() > 0) {
                            View innerMost = vg.getChildAt(0);
                            innerMost.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        }
                    }

                    // The node's side margins are used only for the outer cells of a horizontal
                    // scroll; grid cells lose them below.
                    int right = (int) StoryUtils.dpToPx(ad.margin[1]);
                    int left = (int) StoryUtils.dpToPx(ad.margin[3]);
                    int top = 0;

                    // With columnSpacing 8, columns 0, 1 and 2 get start margins of 0, 8 and 8dp
                    // in a grid; in a horizontal scroll column 0 keeps the node's start margin
                    // instead.
                    int spaceBetween = 0;
                    if (col != 0) spaceBetween = (int) StoryUtils.dpToPx(gridConfig.columnSpacing);

                    // in a horizontal scroll the first grid-child keeps the start margin
                    if (!isHorizontal || col != 0) left = spaceBetween;

                    // in a horizontal scroll the last grid-child keeps the end margin
                    if (!isHorizontal || col != columns - 1) right = 0;

                    // Only rows after the first get top spacing, so the first row sits against the
                    // layout's top padding.
                    if (i != 0) top = (int) StoryUtils.dpToPx(gridConfig.rowSpacing);

                    // The bottom margin is always 0; vertical gaps come only from the top margins
                    // of later rows.
                    cardParams.setMargins(left, top, right, 0);

                    card.setLayoutParams(cardParams);

                    // Add view to the respective row
                    linearLayout.addView(card);
                }
            }

            // Add the row to the main vertical layout
            verticalLayout.addView(linearLayout);
        }

        // The node's padding goes on the outer vertical layout in the same [top, right, bottom,
        // left] order used elsewhere.
        verticalLayout.setPadding((int) StoryUtils.dpToPx(ad.padding[3]), (int) StoryUtils.dpToPx(ad.padding[0]), (int) StoryUtils.dpToPx(ad.padding[1]), (int) StoryUtils.dpToPx(ad.padding[2]));

        if (SurveyStyle.isHexColor(style.backgroundColor)) {
            verticalLayout.setBackgroundColor(Color.parseColor(style.backgroundColor));
        }

        // Size comes from the grid node itself, after the rows are added.
        applySize(verticalLayout, clampWidth(context, ad.width), clampHeight(context, ad.height));

        return verticalLayout;
    }

    /**
     * Builds opening and closing HTML tags for the listed decorations and lets Html.fromHtml turn
     * the result into styled text; unknown decoration names add no tags.
     */
    public static CharSequence styleText(List<String> types, String text) {

        StringBuilder start = new StringBuilder();
        StringBuilder end = new StringBuilder();

        for (int i = 0; i < types.size(); i++) {
            if (types.contains("BOLD")) {
                start.append("<b>");
                end.append("</b>");
            }

            if (types.contains("ITALIC")) {
                start.append("<i>");
                end.append("</i>");
            }

            if (types.contains("UNDERLINE")) {
                start.append("<u>");
                end.append("</u>");
            }

            if (types.contains("STRIKETHROUGH")) {
                start.append("<s>");
                end.append("</s>");
            }
        }

        // Closing tags are appended in the same order as opening tags; Html.fromHtml parses the
        // combined string.
        return Html.fromHtml(start + text + end);
    }

    /**
     * Caps a width at StoryUtils.getWindowWidth(context, 0); a width of 2000 against a window
     * width of 1080 returns 1080. Values at or below the cap, including -1 and 0, pass through so
     * their special meanings in applySize survive. The width must be non-null, since it is unboxed
     * for the comparison.
     */
    public static Float clampWidth(Context context, Float width) {
        Float screenWidth = (float) StoryUtils.getWindowWidth(context, 0);
        if (width > screenWidth) {
            return screenWidth;
        }
        return width;
    }

    /**
     * Same rule as clampWidth for heights, against StoryUtils.getWindowHeight; -1 and 0 pass
     * through unchanged.
     */
    public static Float clampHeight(Context context, Float height) {
        Float screenHeight = (float) StoryUtils.getWindowHeight(context, 0);
        if (height > screenHeight) {
            return screenHeight;
        }
        return height;
    }

    /**
     * Text without placeholders is returned untouched; otherwise the response attributes fill them
     * in. A null result makes TEXT and BUTTON builds return null.
     */
    public static String resolveText(String rawText, AdResponse response) {
        // replace the placeholders in the text with actual answers (if present)
        List<String> keys = StoryUtils.extractUserKeys(rawText);
        if (keys.size() > 0) { // Raw text contains placeholders
            return StoryUtils.replaceUserTemplates(rawText, response.attributes);
        } else {
            return rawText;
        }
    }

    /**
     * Returns the placeholder keys found in TEXT and BUTTON values across the tree, not the texts
     * themselves; repeated keys appear once per occurrence.
     */
    public static List<String> collectTextStrings(AdData adData) {
        List<String> strings = new ArrayList<>();
        if (adData.layoutType.equals("TEXT") || adData.layoutType.equals("BUTTON")) {
            strings.addAll(StoryUtils.extractUserKeys(adData.value));
        }
        for (AdData childAd : adData.layouts) {
            strings.addAll(collectTextStrings(childAd));
        }
        return strings;
    }

    /**
     * A FontSpec is collected for every node whose style names a font, whatever its layout type.
     */
    public static List<FontSpec> collectTextStyles(AdData adData) {
        List<FontSpec> styles = new ArrayList<>();
        TextStyle style = adData.styles;
        // A node without styles ends the walk for its branch, so fonts below it are not collected.
        if (style == null) return styles;

        FontSpec fontSpec = new FontSpec(style);
        if (fontSpec.hasFont()) {
            styles.add(fontSpec);
        }

        for (AdData childAd : adData.layouts) {
            styles.addAll(collectTextStyles(childAd));
        }

        return styles;
    }

    /**
     * Applies background, line limit, size, colour, spacing, alignment and decorations, then
     * starts the font load. Callers in this class pass invisibleWhileLoad as false.
     */
    public static void styleTextView(Context context, AdData adData, TextStyle style, TextView textView, String resolvedText, Boolean invisibleWhileLoad) {

        // The rounded, stroked background is used only when all four of fill, border width, radius
        // and border colour are given; otherwise the view keeps its default background.
        if (SurveyStyle.isHexColor(style.backgroundColor) && style.borderWidth != null && style.cornerRadius != null
                && SurveyStyle.isHexColor(style.borderColor)) {
            textView.setBackground(SurveyStyle.getRoundedStrokedDrawable(context, DrawableIds.roundedBackground,
                    style.cornerRadius, Color.parseColor(style.backgroundColor), style.borderWidth, Color.parseColor(style.borderColor)));
        }
        // maxLines of 0 or less means no limit; a positive value ends cut-off text with an
        // ellipsis.
        if (style.maxLines > 0) {
            textView.setMaxLines(style.maxLines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (style.textSize != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
        }
        if (SurveyStyle.isHexColor(style.textColor)) {
            textView.setTextColor(Color.parseColor(style.textColor));
        }
        if (style.letterSpacing != null) {
            textView.setLetterSpacing(style.letterSpacing);
        }

        textView.setAllCaps(false);
        textView.setGravity(toGravity(adData.alignX));
        setStyledText(style.decorations, textView, resolvedText);

        FontSpec fontSpec = new FontSpec(style);
        if (fontSpec.hasFont()) {
            // With invisibleWhileLoad the view stays hidden until the typeface arrives, which
            // avoids a visible switch from the fallback font.
            if (invisibleWhileLoad) {
                textView.setVisibility(View.INVISIBLE);
            }
            // The callback changes the view only for a non-null typeface, and it also makes the
            // view visible.
            FontLoader.loadFont(context, fontSpec, (typeface) -> {
                if (typeface != null) {
                    textView.setTypeface(typeface);
                    textView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Expects layout params to be set already, which every caller does first. Positive values are
     * converted from dp, -1 becomes MATCH_PARENT, and 0 or other negatives keep the existing size,
     * usually WRAP_CONTENT.
     */
    public static void applySize(View view, float width, float height) {
        if (width > 0) view.getLayoutParams().width = (int) StoryUtils.dpToPx(width);
        if (height > 0) view.getLayoutParams().height = (int) StoryUtils.dpToPx(height);
        // Checked after the positive case so that -1, which is not positive, still maps to
        // MATCH_PARENT.
        if (width == -1) view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (height == -1) view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Other params types, such as the FrameLayout params of a nested container, are left without
     * margins; the view argument is not used.
     */
    public static void applyMargins(View view, ViewGroup.LayoutParams params, AdData adData) {
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).setMargins(
                    (int) StoryUtils.dpToPx(adData.margin[3]), (int) StoryUtils.dpToPx(adData.margin[0]),
                    (int) StoryUtils.dpToPx(adData.margin[1]), (int) StoryUtils.dpToPx(adData.margin[2]));
        }
    }

    /**
     * Margins go on the params and padding on the view, both from the node's [top, right, bottom,
     * left] arrays converted from dp.
     */
    public static void applyMarginsAndPadding(View view, LinearLayout.LayoutParams params, AdData adData) {
        params.setMargins(
                (int) StoryUtils.dpToPx(adData.margin[3]), (int) StoryUtils.dpToPx(adData.margin[0]),
                (int) StoryUtils.dpToPx(adData.margin[1]), (int) StoryUtils.dpToPx(adData.margin[2]));
        view.setPadding(
                (int) StoryUtils.dpToPx(adData.padding[3]), (int) StoryUtils.dpToPx(adData.padding[0]),
                (int) StoryUtils.dpToPx(adData.padding[1]), (int) StoryUtils.dpToPx(adData.padding[2]));
    }

    /**
     * The decoration list must be non-null, as styleText iterates it.
     */
    public static void setStyledText(List<String> types, TextView textView, String text) {
        textView.setText(ViewBuilder.styleText(types, text));
    }

    /**
     * Searches depth-first and returns the first VideoOverlayView found, or null when the tree has
     * none.
     */
    public static VideoOverlayView findVideoView(View view) {
        if (view == null) return null;
        if (view instanceof VideoOverlayView) return (VideoOverlayView) view;
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                VideoOverlayView vid = findVideoView(vg.getChildAt(i));
                if (vid != null) return vid;
            }
        }
        return null;
    }
}
