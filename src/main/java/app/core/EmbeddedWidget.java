/*
 * Shows one placement inside a LinearLayout, keyed by elementId. renderView is the entry point.
 * When InsightsManager reports tracking enabled, it shows a fixed label naming the element.
 * Otherwise it posts a WidgetFetcher on EventBus and chooses a path in the callback by config
 * type. STORIES builds an ElementFilter on the main looper. DEFAULT preloads the response, then
 * builds its view with ViewBuilder and wires button actions to handleAction. widgetId, variantId
 * and storyIds record what was last shown, and checkDisplayable compares fresh configs against
 * them. A delayed DEFAULT config starts a polling loop of scheduleRender, retryRender,
 * loadAndRender, loadWidget, checkDisplayable and handleRenderResult, which runs until detach
 * clears the handler.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.player.StoryUtils;
import app.player.ViewBuilder;
import callbacks.WidgetListener;
import app.story.DrawableFactory;
import app.story.ListenerRegistry;
import app.story.Logger;
import app.story.LottieLoader;
import app.story.Refreshable;
import app.story.StoryPreloader;
import app.store.AttributeListener;
import app.store.WidgetFetcher;
import app.story2.ElementFilter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.callback.BooleanCallback;

import app.tracking.EventTracker;

import app.tasks.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

import story.model.AdResponse;
import story.model.WidgetConfig;

/**
 * The fields below hold what the last render chose, so later fetches can be compared with it and
 * tracking can report it.
 */
public class EmbeddedWidget extends LinearLayout {
    /**
     * Key for fetching and for the preloaded-height metrics; when it is null, renderView falls
     * back to the resource entry name of this view's id.
     */
    public String elementId;
    /**
     * Set by each DEFAULT config, even one without a variant. It is compared in checkDisplayable
     * and sent with click events, with an empty string in place of null.
     */
    public String widgetId;

    /**
     * Set only from a DEFAULT config that has a variant; a config without one leaves the previous
     * value in place.
     */
    public String variantId;
    public View widgetView;

    /**
     * Looping animation shown while a preloaded height applies; null whenever no animation is
     * attached.
     */
    public LottieAnimationView lottieView;
    /**
     * Copied from each fetched config before branching, so show and click tracking both carry the
     * data of the latest config.
     */
    public JSONObject customData;
    /**
     * Static, so one set is shared by every instance. It holds widgetId_variantId keys such as
     * "w1_v2", so a show event is tracked once per pair; no code here removes entries.
     */
    public static final HashSet<String> shownEvents = new HashSet<>();

    /**
     * Field initializers run before this body, so plotlineManager and refreshListener are already
     * set when they are used below.
     */
    public EmbeddedWidget(Context context) {
        super(context);

        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.embedded_widget, this, true);

        try {
            // The registry gets only a WeakReference, while this field holds the listener
            // strongly, so the listener stays reachable exactly as long as this widget does.
            plotlineManager.addListener(new WeakReference<>(refreshListener));

            // Failures in either subscription step are printed and do not stop construction.
            registerRefresh();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Story ids of the last STORIES config; checkDisplayable compares a freshly parsed set with
     * this one.
     */
    public Set<String> storyIds = new HashSet<>();

    public ListenerRegistry plotlineManager = ListenerRegistry.getInstance();

    /**
     * Created only when a DEFAULT config has a delay. While it is null, scheduleRender does
     * nothing, so no polling happens.
     */
    public Handler handler = null;

    /**
     * A refresh from the registry clears the content at once and renders from scratch.
     */
    public Refreshable refreshListener = new Refreshable() {
        @Override
        public void refresh() {
            renderResetState();
        }
    };

    @Override
    public void onDetachedFromWindow() {
        // Dropping every pending delayed render and nulling the handler ends the polling loop
        // until a later delayed config creates a new handler.
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void setPlotlineWidgetListener(WidgetListener listener) {
    }

    public interface RenderCallback {
        void onRendered();
    }

    /**
     * Run by the task that scheduleRender posts; it passes the same delay on, so every round
     * schedules the next one with it.
     */
    private void retryRender(int delay) {
        loadAndRender(delay);
    }

    /**
     * Also tags the view with the id and re-renders with a reset, so content fetched for an
     * earlier id is removed at once.
     */
    public void setElementId(String elementId) {
        Logger.log("setElementId called for " + elementId);
        this.elementId = elementId;
        this.setTag(elementId);
        this.renderResetState();
    }

    /**
     * Receives checkDisplayable's answer. True re-renders while keeping the old content until the
     * new config arrives. Either way the next round is scheduled, which does nothing once the
     * handler is null.
     */
    private void handleRenderResult(int delay, boolean result) {
        try {
            if (result) {
                this.renderKeepState();
            }
            scheduleRender(delay);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the story view on the main looper, whichever thread ran the fetch callback.
     */
    public final void postStoryRender(WidgetConfig widgetConfig) {
        new Handler(Looper.getMainLooper()).post(() -> {
            renderStoryView(widgetConfig);
        });
    }

    /**
     * Used by polling and by the refresh callback, so visible content stays until a replacement is
     * ready.
     */
    public void renderKeepState() {
        this.renderView(false);
    }

    /**
     * Used by setElementId and refreshListener, where stale content must disappear at once.
     */
    public void renderResetState() {
        this.renderView(true);
    }

    /**
     * When reset is true, content is cleared at once and only the preloaded
     * minimum height is applied, with no animation URL. When false, old content stays visible
     * until the new configuration arrives.
     */
    public void renderView(Boolean reset) {
        Logger.log("renderView called for " + elementId);
        if (reset) {
            this.removeAllViews();
            this.setPreloadedHeight("");
        }
        // Falls back to the entry name of the view's XML id; for example, a view declared with id
        // widget_top yields "widget_top". A view with no id throws NotFoundException, which is
        // only printed.
        if (elementId == null) {
            try {
                elementId = getResources().getResourceEntryName(this.getId());
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        // With no id there is nothing to fetch, so the view stays as cleared above, or unchanged
        // when not resetting.
        if (elementId == null) return;
        // In this mode no config is fetched; a static label naming the element takes the place of
        // any content.
        if (InsightsManager.getInstance().getIsTrackingEnabled()) {
            if (!reset) {
                this.removeAllViews();
            }
            // Removes any minimum height and animation applied during a reset.
            this.clearPreloadedView();
            TextView button = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            );
            button.setLayoutParams(layoutParams);
            int initialPadding = (int) StoryUtils.dpToPx(20);
            button.setPadding(0, initialPadding, 0, initialPadding);
            button.setText("Contoso Widget: " + elementId);
            button.setGravity(Gravity.CENTER);
            int backgroundColor = Color.parseColor("#e8e6f7");
            button.setBackgroundColor(backgroundColor);
            int textColor = Color.parseColor("#6255ff");
            button.setTextColor(textColor);
            this.addView(button);

            // Once laid out, logs the label's outer size in dp, margins included. The listener
            // removes itself first so it fires only once.
            button.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    button.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The cast holds because the label was given LinearLayout.LayoutParams, which
                    // extend MarginLayoutParams.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
                    int width = button.getWidth() + params.leftMargin + params.rightMargin;
                    int height = button.getHeight() + params.topMargin + params.bottomMargin;

                    Logger.log(
                            "Contoso Widget:" +
                                    (int) StoryUtils.pxToDp(width) + ", " + (int) StoryUtils.pxToDp(height)
                    );
                }
            });
        } else {
            // Everything below runs in the fetch callback, so without a reset the old content
            // stays visible up to this point.
            EventBus.post(new WidgetFetcher(getContext(), this.elementId, (WidgetConfig widgetConfig) -> {
                    if (!reset) {
                        this.removeAllViews();
                    }

                // No config: the ids are forgotten so later comparisons start fresh, and the
                // reserved space is released.
                if (widgetConfig == null) {
                    Logger.log("No widget configured for " + elementId);
                    clearState();
                    this.clearPreloadedView();
                    return;
                }

                // A config with no variant and a non-displayable placement is handled the same as
                // no config.
                if (widgetConfig.variant == null && !widgetConfig.placement.displayable) {
                    Logger.log("No widget configured for " + elementId);
                    clearState();
                    this.clearPreloadedView();
                    return;
                }

                // The reset path already applied the height with an empty URL, so only here does
                // the config's animation URL get used.
                if (!reset) {
                    this.setPreloadedHeight(widgetConfig.lottieUrl);
                }
                Logger.log("Loading widget for " + this.elementId + " with widgetId " + widgetConfig.widgetId);
                this.customData = widgetConfig.customData;

                // Any type other than STORIES and DEFAULT falls to the empty default and renders
                // nothing.
                switch (widgetConfig.type) {
                    case "STORIES":
                        // Stored before rendering so the next checkDisplayable can tell whether
                        // the story set changed.
                        storyIds = DrawableFactory.parseStoryIds(widgetConfig.placement.storyIds);
                        this.postStoryRender(widgetConfig);
                        break;
                    case "DEFAULT":
                        AdResponse response = widgetConfig.variant;
                        this.widgetId = widgetConfig.widgetId;
                        if (response != null) {
                            this.variantId = widgetConfig.variant.variantId;
                        }
                        // A displayable placement with no variant renders nothing and keeps polling.
                        if (response != null) StoryPreloader.preloadStory(getContext(), response, () -> {
                            // This runs after preloading. postWidgetView only queues the build on
                            // the main looper, so clearPreloadedView on the next line runs before
                            // that queued task.
                            postWidgetView(response);
                            clearPreloadedView();

                            // Only when the response names attribute keys are later attribute
                            // values merged into its variables, rebuilding the view if any value
                            // changed.
                            if (response.attributeKeys.size() > 0) {
                                AttributeListener.register(
                                        new AttributeListener(
                                                response.attributeKeys,
                                                (map) -> mergeVariables(response, map)
                                        )
                                );
                            }

                            // For example, widget "w1" with variant "v2" gives the key "w1_v2".
                            // Because the set is static, any instance that has already shown this
                            // pair suppresses the event.
                            if (!shownEvents.contains(widgetConfig.widgetId + "_" + response.variantId)) {
                                EventTracker.track(
                                        widgetConfig.widgetId,
                                        response.variantId,
                                        null,
                                        "show",
                                        "",
                                        false,
                                        null,
                                        null,
                                        null,
                                        this.customData
                                );
                                shownEvents.add(widgetConfig.widgetId + "_" + response.variantId);
                            }
                        });

                        // Only delayed configs start polling. The handler is created once and
                        // reused by later renders.
                        if (widgetConfig.hasDelay) {
                            if (handler == null) {
                                handler = new Handler(Looper.getMainLooper());
                            }

                            // delayMillis becomes the delay for every following round, carried on
                            // through retryRender and handleRenderResult.
                            scheduleRender(widgetConfig.delayMillis);
                        }
                        break;

                    default:
                }
            }));
        }
    }

    /**
     * Forgets what was last shown, so the next checkDisplayable treats a DEFAULT config with a
     * non-null widgetId, or any changed story set, as new.
     */
    public void clearState() {
        try {
            widgetId = null;
            variantId = null;
            storyIds.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the preload callback and from attribute merges; the build always runs on the
     * main looper.
     */
    public void postWidgetView(AdResponse response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            renderAndAddView(response);
        });
    }

    private void renderAndAddView(AdResponse response) {
        // Every button in the built view reports its action through this callback, which forwards
        // it to handleAction together with the same response.
        this.widgetView = ViewBuilder.buildView(getContext(), response,
                (buttonText, textStyle, action, actionData, platform, closeOnClick, openInBrowser) ->
                        handleAction(response, buttonText, textStyle, action, actionData, platform, closeOnClick, openInBrowser));

        // A failed build leaves the current children in place.
        if (this.widgetView == null) {
            return;
        }

        this.removeAllViews();

        // The response must belong to the current element. If elementId changed since the fetch,
        // the old children are already gone, the new view is dropped and the ids are cleared.
        String widgetElementId = response != null ? response.elementId : null;
        if (widgetElementId != null && elementId != null && widgetElementId.equals(elementId)) {
            this.addView(this.widgetView);
        } else {
            this.clearState();
            return;
        }

        // Logs the built view's outer size in dp once, the same way as for the placeholder label.
        this.widgetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                widgetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) widgetView.getLayoutParams();
                int width = widgetView.getWidth() + params.leftMargin + params.rightMargin;
                int height = widgetView.getHeight() + params.topMargin + params.bottomMargin;

                Logger.log(
                        "Contoso Widget:" +
                                (int) StoryUtils.pxToDp(width) + ", " + (int) StoryUtils.pxToDp(height)
                );
            }
        });
    }

    /**
     * Main-thread half of the STORIES path: it removes the placeholder, builds the story view from
     * the config and shows it only if the config's element id still matches.
     */
    private void renderStoryView(WidgetConfig widgetConfig) {
        this.clearPreloadedView();
        this.widgetView = new ElementFilter(getContext(), widgetConfig);

        this.removeAllViews();
        if (widgetConfig.elementId != null && elementId != null && widgetConfig.elementId.equals(elementId)) {
            this.addView(this.widgetView);
            // Margins are read as top, right, bottom, left in dp and applied in setPadding order.
            // For example, values [8, 0, 8, 16] give left 16, top 8, right 0 and bottom 8 dp.
            int top = (int) StoryUtils.dpToPx(widgetConfig.placement.margins.values[0]);
            int right = (int) StoryUtils.dpToPx(widgetConfig.placement.margins.values[1]);
            int bottom = (int) StoryUtils.dpToPx(widgetConfig.placement.margins.values[2]);
            int left = (int) StoryUtils.dpToPx(widgetConfig.placement.margins.values[3]);
            this.widgetView.setPadding(left, top, right, bottom);

            this.widgetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    widgetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) widgetView.getLayoutParams();
                    int width = widgetView.getWidth() + params.leftMargin + params.rightMargin;
                    int height = widgetView.getHeight() + params.topMargin + params.bottomMargin;

                    Logger.log(
                            "Contoso Widget:" +
                                    (int) StoryUtils.pxToDp(width) + ", " + (int) StoryUtils.pxToDp(height)
                    );
                }
            });
        } else {
            // With a mismatched element nothing is shown and the ids are cleared.
            this.clearState();
        }
    }

    /**
     * Copies each incoming attribute into the response's variables, skipping values already equal,
     * and rebuilds only if at least one changed. For example, current {name: "A"} with incoming
     * {name: "A", city: "X"} adds city and rebuilds once.
     */
    private void mergeVariables(AdResponse response, Map map) {
        boolean hasChanged = false;
        for (Object key : map.keySet()) {
            // Keys and values are cast to String, so a value of another type throws
            // ClassCastException.
            String value = (String) map.get(key);
            String currentValue = null;
            if (response.variables.containsKey(key)) {
                currentValue = response.variables.get(key);
            }
            // A key that is absent, or mapped to null, always counts as a change.
            if (currentValue != null && currentValue.equals(value)) {
                continue;
            }
            response.variables.put((String) key, (String) map.get(key));
            hasChanged = true;
        }
        if (hasChanged) {
            // Rebuilds from the same response object, now carrying the merged variables.
            this.postWidgetView(response);
        }
    }

    /**
     * Undoes setPreloadedHeight. The minimum height resets to 0 only when a positive metric exists
     * for elementId, and any attached animation is removed regardless.
     */
    public void clearPreloadedView() {
        try {
            if (InsightsManager.getInstance().getMetrics().containsKey(elementId)) {
                Double preloadedHeight = InsightsManager.getInstance().getMetrics().get(elementId);
                if (preloadedHeight != null && preloadedHeight > 0) {
                    Logger.log("[Preloaded Height] Resetting preloaded height " + preloadedHeight);
                    setMinimumHeight(0);
                }
            }

            if (lottieView != null) {
                this.removeView(lottieView);
                lottieView = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reserves space while a config loads. A positive metric for elementId, read as dp, becomes
     * the minimum height, and a non-empty URL adds a looping animation of that height. Without a
     * positive metric nothing happens, not even the animation.
     */
    public void setPreloadedHeight(String lottieUrl) {
        try {
            if (InsightsManager.getInstance().getMetrics().containsKey(elementId)) {
                Double preloadedHeight = InsightsManager.getInstance().getMetrics().get(elementId);
                if (preloadedHeight != null && preloadedHeight > 0) {
                    Logger.log("[Preloaded Height] Setting preloaded height " + preloadedHeight);
                    // For example, a metric of 120.0 sets the minimum height to dpToPx(120).
                    setMinimumHeight((int) StoryUtils.dpToPx(preloadedHeight.floatValue()));
                    try {
                        if (lottieUrl != null && !lottieUrl.isEmpty()) {
                            lottieView = new LottieAnimationView(getContext());
                            // loop forever
                            lottieView.setRepeatCount(LottieDrawable.INFINITE);

                            LottieLoader.load(getContext(), lottieView, lottieUrl);
                            ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) StoryUtils.dpToPx(preloadedHeight.floatValue()));

                            // The params were created as LinearLayout.LayoutParams, so this cast
                            // holds and gravity can be set.
                            LayoutParams linearParams = (LayoutParams) params;
                            linearParams.gravity = Gravity.CENTER;

                            lottieView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            lottieView.setLayoutParams(params);
                            lottieView.playAnimation();
                            this.addView(lottieView);
                        }

                        // The size is logged only when InsightsManager reports the source as
                        // FLUTTER. With an empty URL, this can be an animation left from an
                        // earlier call.
                        if (lottieView != null && InsightsManager.getInstance().getSdkSource().equals("FLUTTER")) {
                            lottieView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Checked again because clearPreloadedView may null the field
                                    // before layout happens.
                                    if (lottieView != null) {
                                        lottieView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lottieView.getLayoutParams();
                                        int width = lottieView.getWidth() + params.leftMargin + params.rightMargin;
                                        int height = lottieView.getHeight() + params.topMargin + params.bottomMargin;

                                        Logger.log(
                                                "Contoso Widget:" +
                                                        (int) StoryUtils.pxToDp(width) + ", " + (int) StoryUtils.pxToDp(height)
                                        );
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the config and reports through onFinish whether it differs from what is shown; this
     * method renders nothing itself.
     */
    public void loadWidget(BooleanCallback onFinish) {
        EventBus.post(new WidgetFetcher(getContext(), elementId, (WidgetConfig widgetConfig) -> this.checkDisplayable(onFinish, widgetConfig)));
    }

    /**
     * One polling round: fetch, compare, re-render if changed, then schedule the next round with
     * the same delay.
     */
    public void loadAndRender(int delay) {
        loadWidget(result -> handleRenderResult(delay, result));
    }

    public void registerRefresh() {
        try {
            // The render callback holds this widget only weakly, so InsightsManager does not keep
            // it alive; once the widget is collected, the callback does nothing.
            WeakReference<EmbeddedWidget> weakRef = new WeakReference<>(this);
            InsightsManager.getInstance().addRenderCallback(() -> {
                EmbeddedWidget widget = weakRef.get();
                if (widget != null) {
                    // The widget re-renders only if the fetched config differs, and it keeps its
                    // content until the new one arrives.
                    widget.loadWidget(value -> {
                        if (value) {
                            widget.renderKeepState();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the config is missing or cannot be shown, so the keep-state render can
     * clear the view. It also returns true when the story set, widget id or variant id changed,
     * and false otherwise. For any other type the callback is not called.
     */
    private void checkDisplayable(BooleanCallback callback, WidgetConfig widgetConfig) {
        if (widgetConfig != null && (widgetConfig.variant != null || widgetConfig.placement.displayable)) {
            switch (widgetConfig.type) {
                case "STORIES":
                    Set<String> newStoryIds = DrawableFactory.parseStoryIds(widgetConfig.placement.storyIds);
                    // Set equality ignores order, so {a, b} and {b, a} count as unchanged.
                    if (!storyIds.equals(newStoryIds) && callback != null) {
                        callback.onResult(true);
                    } else if (callback != null) {
                        callback.onResult(false);
                    }

                    break;
                case "DEFAULT":
                    if (callback != null) {
                        // Objects.equals treats two nulls as equal, so a null widgetId on both
                        // sides is no change.
                        boolean widgetIdChanged = !Objects.equals(widgetConfig.widgetId, this.widgetId);
                        // A config without a variant can count as changed only through its
                        // widgetId.
                        boolean variantIdChanged = widgetConfig.variant != null
                                && !Objects.equals(widgetConfig.variant.variantId, this.variantId);

                        callback.onResult(widgetIdChanged || variantIdChanged);
                    }
                    break;
            }
        } else {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    /**
     * Posts a retry after delay milliseconds. With no handler, before any delayed config or after
     * detach, the method does nothing.
     */
    public void scheduleRender(int delay) {
        if (handler != null) {
            handler.postDelayed(() -> {
                retryRender(delay);
            }, delay);
        }
    }

    /**
     * Performs a button action and then tracks one click. Each handled action consumes actionData
     * and passes null as the tracked data. The one exception is REWARD on ANDROID, which passes
     * the data through.
     */
    private void handleAction(AdResponse response, String buttonText, String textStyle, String action, String actionData, String platform, boolean closeOnClick, boolean openInBrowser) {
        String strData = actionData;

        // A null action is neither handled nor tracked.
        if (action != null) {
            switch (action) {
                case "TRACK_EVENT":
                    // Expects JSON with eventName and optional properties, for example
                    // {"eventName":"signup","properties":{"plan":"pro"}}. A missing eventName
                    // throws, and the error is only printed.
                    if (strData != null) {
                        try {
                            JSONObject json = new JSONObject(strData);
                            String eventName = json.getString("eventName");
                            JSONObject properties = json.has("properties")
                                    ? json.getJSONObject("properties") : new JSONObject();
                            InsightsManager.trackEventWithData(eventName, properties);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    strData = null;
                    break;

                case "IDENTIFY_USER":
                    if (strData != null) {
                        try {
                            JSONObject identifyUserObj = new JSONObject(strData);
                            InsightsManager.identifyUser(identifyUserObj);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    strData = null;
                    break;

                case "REQUEST_PUSH_PERMISSION":
                    // Here and for REDIRECT_TO_SETTINGS, actionData only has to be non-null; its
                    // content is not read.
                    if (strData != null) {
                        try {
                            Activity act = EventCampaignTrigger.findActivity(getContext());
                            PushNotificationHelper.requestPermission(act);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    strData = null;
                    break;

                case "REDIRECT_TO_SETTINGS":
                    if (strData != null) {
                        try {
                            Activity act = EventCampaignTrigger.findActivity(getContext());
                            PushNotificationHelper.openNotificationSettings(act);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    strData = null;
                    break;

                case "COPY_TEXT":
                    if (strData != null) {
                        try {
                            // Expects copyText and copyToast keys. The toast appears only after
                            // the clip is set, and a missing key stops the action at that point.
                            JSONObject copyAction = new JSONObject(strData);
                            Activity act = EventCampaignTrigger.findActivity(getContext());
                            ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Contoso", copyAction.getString("copyText"));
                            clipboard.setPrimaryClip(clip);

                            Toast.makeText(act, copyAction.getString("copyToast"), Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    strData = null;
                    break;

                case "REDIRECT":
                    // Opens actionData as a URI with ACTION_VIEW from the hosting activity, and
                    // only for the ANDROID platform.
                    if (strData != null && platform.equals("ANDROID")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(strData));
                            Activity act = EventCampaignTrigger.findActivity(getContext());
                            act.startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    strData = null;
                    break;

                // REWARD performs nothing itself; its data reaches tracking only when present and
                // for ANDROID.
                case "REWARD":
                    if (strData == null || !platform.equals("ANDROID")) {
                        strData = null;
                    }
                    break;

                case "CALLBACK":
                    // Each key of the JSON object is read as a string into a map for the app's
                    // widget listener. With no listener set, nothing is delivered.
                    if (strData != null && platform.equals("ANDROID")) {
                        try {
                            JSONObject callbackObj = new JSONObject(strData);
                            InsightsManager insights = InsightsManager.getInstance();
                            if (insights.getWidgetListener() != null) {
                                HashMap<String, String> dataMap = new HashMap<>();
                                Iterator<String> keys = callbackObj.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    dataMap.put(key, callbackObj.getString(key));
                                }
                                insights.getWidgetListener().onCallback(dataMap);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    strData = null;
                    break;

                // END and any unrecognized action only clear the data before tracking.
                case "END":
                default:
                    strData = null;
                    break;
            }
        }

        // The end flag is true for END and REDIRECTANDEND; REDIRECTANDEND has no case of its own
        // and goes through the default branch above.
        if (action != null) {
            EventTracker.track(
                    this.widgetId != null ? this.widgetId : "",
                    response.variantId,
                    null,
                    "click",
                    textStyle,
                    action.equals("END") || action.equals("REDIRECTANDEND"),
                    strData,
                    action,
                    actionData,
                    this.customData
            );
        }
    }
}
