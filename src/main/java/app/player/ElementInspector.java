/*
 * Finds on-screen app elements and captures screenshots for the story player, exposed as a lazily
 * created singleton that holds an ElementFinder and a ScreenshotCapturer. Element lookups first
 * try a native view through FlowManager. When none exists they fall back to StoryState bounds that
 * InsightsManager records per (screen, element id) pair, and use them only when updated over 500
 * ms ago and matching the fragment. A WebView lookup is also requested when the script bridge is
 * ready. Screenshots read the window of a visible native DialogFragment if one is found, else the
 * activity window.
 */
package app.player;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.story.WebViewScripts;
import app.story.Logger;
import app.story.DrawableFactory;
import app.core.FlowManager;
import app.core.InsightsManager;
import app.task.ElementRestoreTask;

import story.model.StoryState;
import story.model.CampaignRules;
import story.model.ScreenBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementInspector {
    public static ElementInspector instance;
    /**
     * Finder that uses FlowManager for live native views and InsightsManager's recorded StoryState
     * bounds for elements without one.
     */
    public ElementFinder elementFinder = new ElementFinder() {
        @Override
        public View findView(Activity activity, String fragmentId, String elementId, CampaignRules config) {
            return FlowManager.findElement(activity, fragmentId, elementId, config);
        }

        @Override
        public void collectVisibleElements(Activity activity, final JsonArrayCallback callback) {
            // ElementRestoreTask supplies an array first, and the recorded states are appended to
            // that same array before the caller receives it.
            ElementRestoreTask.collectElements(activity, new JsonArrayCallback() {
                @Override
                public void onArray(JSONArray array) {
                    try {
                        Map<Pair<String, String>, StoryState> map = InsightsManager.getInstance().getStoryStates();
                        for (Pair<String, String> key : map.keySet()) {
                            StoryState data = map.get(key);
                            if(data != null) {
                                // Only states keyed to the current screen whose bounds pass
                                // isPointInsideBounds with no margin filter are added; isWidget is
                                // true when the element id is among the seen ids.
                                if (key.first.equals(InsightsManager.getInstance().getCurrentScreen()) && StoryUtils.isPointInsideBounds(activity, data.bounds, null)) {
                                    JSONObject element = new JSONObject();
                                    element.put("clientElementId", key.second);
                                    element.put("clientFragmentId", data.fragmentId);
                                    element.put("isWidget", InsightsManager.getInstance().getSeenIds().contains(key.second));

                                    JSONObject positionObject = new JSONObject();
                                    // Bounds are truncated to ints, e.g. a left of 12.7 becomes x
                                    // 12 and a width of 99.9 becomes 99.
                                    positionObject.put("x", (int) data.bounds.left);
                                    positionObject.put("y", (int) data.bounds.top);
                                    positionObject.put("width", (int) data.bounds.width());
                                    positionObject.put("height", (int) data.bounds.height());

                                    element.put("position", positionObject);

                                    array.put(element);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure part way through keeps the entries added so far, and the array
                        // is still delivered below.
                        e.printStackTrace();
                    }
                    callback.onArray(array);
                }
            });
        }

        @Override
        public void findElementBounds(Activity activity, String fragmentId, String elementId, CampaignRules config, final BoundsCallback callback) {
            // The native view lookup comes first; the StoryState fallback and the WebView request
            // run only when it returns null.
            View foundElement = FlowManager.findElement(activity, fragmentId, elementId, config);
            if(foundElement == null) {
                if(InsightsManager.getInstance().getStoryStates().containsKey(new Pair<>(InsightsManager.getInstance().getCurrentScreen(), elementId))) {
                    StoryState data = InsightsManager.getInstance().getStoryStates().get(new Pair<>(InsightsManager.getInstance().getCurrentScreen(), elementId));
                    // A recorded state counts only when updated more than 500 ms ago and its
                    // fragment matches; the same RectF then serves as both screen and window
                    // bounds.
                    if (data != null && data.updatedAt < System.currentTimeMillis() - 500 && DrawableFactory.matchesFragment(fragmentId, data.fragmentId)) {
                        callback.onBounds(new ScreenBounds(data.bounds, data.bounds));
                        return;
                    }
                }
                if (WebViewScripts.isReady()) {
                    Logger.log("Search all elements in WebView");
                    WebViewScripts.requestViewPosition(fragmentId, elementId, new WebViewScripts.ResultCallback() {});
                }
                // No native view is found and the WebView's answer has no way back, so the caller
                // hears that at once.
                callback.onBounds(null);
            } else {
                // The check runs from the view's message queue, so the callback arrives after this
                // method has returned.
                foundElement.post(() -> {
                    boolean isVisible = false;
                    try {
                        AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
                        foundElement.onInitializeAccessibilityNodeInfo(nodeInfo);
                        // An exception leaves isVisible false, so the callback then receives null.
                        isVisible = nodeInfo.isVisibleToUser();
                        nodeInfo.recycle();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    if(isVisible){
                        // Both screen-relative and window-relative rectangles are passed, since
                        // they differ when the window is offset on screen.
                        RectF screenRect = StoryUtils.getRectOnScreen(foundElement);
                        RectF windowRect = StoryUtils.getRectInWindow(foundElement);
                        callback.onBounds(new ScreenBounds(screenRect, windowRect));
                    } else {
                        callback.onBounds(null);
                    }
                });
            }
        }

        @Override
        public void filterVisibleElements(Activity activity, List<TrackingEvent> flags, ElementListCallback callback) {
            List<TrackingEvent> visibleElements = new ArrayList<>();
            // An empty list is answered at once with an empty result, and no WebView request is
            // made.
            if (flags.size() == 0) {
                callback.onElements(visibleElements);
                return;
            }
            for (TrackingEvent element : flags) {
                // Each event's marginFilter is passed as the bounds array and its placement as the
                // CampaignRules.
                if (isVisible(activity, element.clientFragmentId, element.clientElementId, element.marginFilter, element.placement)) {
                    visibleElements.add(element);
                }
            }
            // The WebView's answer has no way back, so the caller gets the native elements found.
            if (WebViewScripts.isReady()) {
                Logger.log("Checking for elements in WebView");
                WebViewScripts.requestViewsPresent(flags, new WebViewScripts.ResultCallback() {});
            }
            callback.onElements(visibleElements);
        }

        // A native view counts as visible only when its accessibility node reports it visible to
        // the user, it passes the margin check when bounds are given, and both its width and
        // height are non-zero. Without a native view, a StoryState on the current screen counts
        // when updated over 500 ms ago, inside the margins and with a matching fragment.
        public boolean isVisible(Activity activity, String fragmentId, String elementId, JSONArray bounds, CampaignRules config) {
            View foundElement = FlowManager.findElement(activity, fragmentId, elementId, config);
            if(foundElement != null){
                try {
                    AccessibilityNodeInfo nodeInfo = AccessibilityNodeInfo.obtain();
                    foundElement.onInitializeAccessibilityNodeInfo(nodeInfo);
                    boolean isVisible = nodeInfo.isVisibleToUser();
                    nodeInfo.recycle();
                    Logger.log("Element Visibility for elementID " + elementId + " is " + isVisible);
                    if(isVisible) {
                        if (bounds != null) {
                            RectF visibleBounds = new ScreenBounds(StoryUtils.getRectOnScreen(foundElement), StoryUtils.getRectInWindow(foundElement)).withOffset(0, 0);
                            if(!StoryUtils.isPointInsideBounds(activity, visibleBounds, bounds)) {
                                Logger.log("Element going out of screen with elementID " + elementId);
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                    // isVisible is true here, so a view with a zero width or height falls through
                    // to false.
                    if(foundElement.getWidth() != 0 && foundElement.getHeight() != 0) return isVisible;
                } catch(Exception e){
                    // An exception during the check also leads to false.
                    e.printStackTrace();
                }
            } else {
                if (InsightsManager.getInstance().getStoryStates().containsKey(new Pair<>(InsightsManager.getInstance().getCurrentScreen(), elementId))) {
                    StoryState data = InsightsManager.getInstance().getStoryStates().get(new Pair<>(InsightsManager.getInstance().getCurrentScreen(), elementId));
                    if (data.updatedAt < System.currentTimeMillis() - 500) {
                        if(StoryUtils.isPointInsideBounds(activity, data.bounds, bounds) && DrawableFactory.matchesFragment(fragmentId, data.fragmentId)) return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Capturer sized to the root of the activity's view tree.
     */
    public ScreenshotCapturer screenshotCapturer = new ScreenshotCapturer() {
        @Override
        public void capture(Activity activity, BitmapCallback callback) {
            // Get the root view of the activity (the main content view)
            DialogFragment nativeFragment = getNativeFragment();
            // getRootView climbs from the content view to the top of the tree, so the capture has
            // the size of the whole view tree rather than only the content area.
            final View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android O (API Level 26) or higher
                // Create a bitmap to hold the screen capture
                final Bitmap screenshot = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);

                // Calculate the location of the root view within the window
                int[] location = new int[2];
                rootView.getLocationInWindow(location);

                // Use PixelCopy to capture from the window
                Window window = nativeFragment != null
                        && nativeFragment.getDialog() != null
                        && nativeFragment.getDialog().getWindow() != null
                        ? nativeFragment.getDialog().getWindow() : activity.getWindow();

                // The source rect is the root view's area in window coordinates, e.g. a 1080x2400
                // view at (0, 0) copies Rect(0, 0, 1080, 2400); the listener runs on the main
                // looper, so the callback arrives on the main thread.
                PixelCopy.request(window, new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight()),
                        screenshot, new PixelCopy.OnPixelCopyFinishedListener() {
                            @Override
                            public void onPixelCopyFinished(int copyResult) {
                                if (copyResult == PixelCopy.SUCCESS) {
                                    callback.onBitmap(screenshot);
                                } else {
                                    callback.onBitmap(null);
                                }
                            }
                        }, new Handler(Looper.getMainLooper())
                );
            } else {
                // Fallback for lower versions of Android - use the drawing cache
                rootView.setDrawingCacheEnabled(true);
                // The cached drawing is copied before the cache is disabled, since disabling may
                // free the cached bitmap; here the callback runs synchronously.
                Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);
                callback.onBitmap(bitmap);
            }
        }
    };

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static ElementInspector getInstance() {
        if (instance == null) {
            instance = new ElementInspector();
        }
        return instance;
    }

    /**
     * Returns the navigation bar height in density-independent units, not pixels: 126 px at
     * density 3.0 gives 42; 0 when the resource is absent.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return (int) (resources.getDimensionPixelSize(resourceId) / resources.getDisplayMetrics().density);
        }
        return 0;
    }

    public static DialogFragment getNativeFragment() {
        try {
            // The dialog lookup applies only when the SDK source is the string NATIVE; otherwise
            // null is returned.
            if (InsightsManager.getInstance().getSdkSource() != null && InsightsManager.getInstance().getSdkSource().equals( "NATIVE")) {
                for (Fragment fragment : InsightsManager.getInstance().getFragments()) {
                    DialogFragment fr = findVisibleFragment(fragment);
                    if (fr == null) continue;
                    // The first fragment whose subtree holds a visible DialogFragment with a
                    // ViewGroup root wins; a match with another root type is skipped.
                    if (fr.getView() instanceof ViewGroup) return fr;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Depth-first search returning the first visible DialogFragment at or below parent; a fragment
     * that is hidden or has no view ends that branch, so its children are never examined.
     */
    public static DialogFragment findVisibleFragment(Fragment parent) {
        // Check if the parent fragment is visible and has a view
        if (parent != null && parent.isVisible() && parent.getView() != null) {
            if (parent instanceof DialogFragment) {
                // If the fragment is a DialogFragment, return it
                return (DialogFragment) parent;
            } else if (parent.getChildFragmentManager() != null) {
                // Iterate through the child fragments
                for (Fragment child : parent.getChildFragmentManager().getFragments()) {
                    // Recursively search for a visible DialogFragment
                    DialogFragment dialogFragment = findVisibleFragment(child);
                    if (dialogFragment != null) {
                        return dialogFragment;
                    }
                }
            }
        }
        return null;  // Return null if no visible DialogFragment is found
    }

    public ScreenshotCapturer getScreenshotCapturer() {
        return screenshotCapturer;
    }

    public ElementFinder getElementFinder() {
        return elementFinder;
    }
}
