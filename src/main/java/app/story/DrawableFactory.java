package app.story;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.core.InsightsManager;
import app.player.ElementInspector;
import app.player.StoryUtils;
import app.player.ViewBuilder;
import story.model.AdData;
import story.model.CampaignRules;
import story.model.TextStyle;

/**
 * Small shared helpers of the SDK: view lookup for anchored campaigns, button styling, JSON
 * copying and conversions.
 */
public class DrawableFactory {
    public static int toPx(double dp) {
        return (int) StoryUtils.dpToPx((float) dp);
    }

    /**
     * An empty wanted fragment id matches any fragment.
     */
    public static boolean matchesFragment(String wanted, String actual) {
        return wanted == null || wanted.isEmpty() || wanted.equals(actual);
    }

    /**
     * A custom button: the text styling of a plain text plus a rounded, filled and stroked shape.
     */
    public static void styleButton(Context context, AdData ad, TextStyle style, TextView button, String text) {
        ViewBuilder.styleTextView(context, ad, style, button, text, false);
        GradientDrawable shape = new GradientDrawable();
        if (style.cornerRadius != null) shape.setCornerRadius(StoryUtils.dpToPx(style.cornerRadius.floatValue()));
        if (app.story.SurveyStyle.isHexColor(style.backgroundColor)) shape.setColor(Color.parseColor(style.backgroundColor));
        if (style.borderWidth != null && app.story.SurveyStyle.isHexColor(style.borderColor)) {
            shape.setStroke((int) StoryUtils.dpToPx(style.borderWidth.floatValue()), Color.parseColor(style.borderColor));
        }
        button.setBackground(shape);
    }

    public static List<Fragment> getFragments() {
        List<Fragment> fragments = InsightsManager.getInstance().getFragments();
        return fragments != null ? fragments : new ArrayList<>();
    }

    /**
     * Depth-first search under root for the element: a view whose id name, tag or content
     * description is elementId. With rules set, a TextView whose text is the rules' value also
     * matches.
     */
    public static View findView(Activity activity, View root, String elementId, CampaignRules rules) {
        if (root == null) return null;
        if (matches(activity, root, elementId, rules)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(activity, group.getChildAt(i), elementId, rules);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static boolean matches(Activity activity, View view, String elementId, CampaignRules rules) {
        if (elementId != null && !elementId.isEmpty()) {
            if (view.getId() != View.NO_ID) {
                try {
                    if (elementId.equals(activity.getResources().getResourceEntryName(view.getId()))) return true;
                } catch (Exception ignored) {
                }
            }
            if (elementId.equals(String.valueOf(view.getTag()))) return true;
            if (view.getContentDescription() != null && elementId.contentEquals(view.getContentDescription())) return true;
        }
        if (CampaignRules.isSet(rules) && view instanceof TextView && rules.value != null) {
            return rules.value.contentEquals(((TextView) view).getText());
        }
        return false;
    }

    /**
     * The views that can cover an element: those of visible dialog fragments.
     */
    public static List<View> getOverlays() {
        List<View> overlays = new ArrayList<>();
        for (Fragment fragment : getFragments()) {
            DialogFragment dialog = ElementInspector.findVisibleFragment(fragment);
            if (dialog != null && dialog.getView() != null) overlays.add(dialog.getView());
        }
        for (java.lang.ref.WeakReference<View> ref : attachedViews) {
            View view = ref.get();
            if (view != null && view.isShown()) overlays.add(view);
        }
        return overlays;
    }

    /**
     * True when an overlay from another fragment than fragmentId covers the view's centre.
     */
    public static boolean isOverlapped(View view, String fragmentId, List<View> overlays) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) return false;
        for (View overlay : overlays) {
            if (overlay == null || overlay == view) continue;
            Fragment owner = null;
            try {
                owner = androidx.fragment.app.FragmentManager.findFragment(overlay);
            } catch (Exception ignored) {
            }
            if (owner != null && owner.getClass().getSimpleName().equals(fragmentId)) continue;
            Rect other = new Rect();
            if (overlay.getGlobalVisibleRect(other) && other.contains(rect.centerX(), rect.centerY())) return true;
        }
        return false;
    }

    /**
     * A copy of base with every key of extra put over it; either may be null.
     */
    public static JSONObject merge(JSONObject base, JSONObject extra) {
        JSONObject merged = copyProperties(base);
        if (extra != null) {
            Iterator<String> keys = extra.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    merged.put(key, extra.get(key));
                } catch (Exception ignored) {
                }
            }
        }
        return merged;
    }

    public static JSONObject copyProperties(JSONObject source) {
        if (source == null) return new JSONObject();
        try {
            return new JSONObject(source.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        return list;
    }

    public static JSONObject mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map == null) return json;
        for (Map.Entry<String, String> e : map.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue());
            } catch (Exception ignored) {
            }
        }
        return json;
    }

    /** Views placed over the screen by the SDK itself (a story's CTA overlay); read by getOverlays. */
    public static final List<java.lang.ref.WeakReference<View>> attachedViews = new ArrayList<>();

    public static void attachView(View view) {
        attachedViews.add(new java.lang.ref.WeakReference<>(view));
    }

    /** A fill of the given colour with corners of radiusDp. */
    public static GradientDrawable createRoundedBackground(int radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(StoryUtils.dpToPx(radiusDp));
        return drawable;
    }

    /** The story ids of a STORIES placement, in their order. */
    public static java.util.Set<String> parseStoryIds(JSONArray storyIds) {
        java.util.Set<String> ids = new java.util.LinkedHashSet<>();
        if (storyIds != null) ids.addAll(toStringList(storyIds));
        return ids;
    }

    /** When each campaign's request went out and when its reply was marked (ms). */
    public static final Map<String, Long> campaignRequestTimes = new java.util.concurrent.ConcurrentHashMap<>();
    public static final Map<String, Long> campaignReplyTimes = new java.util.concurrent.ConcurrentHashMap<>();

    /** Notes the request time of each campaign about to be fetched. */
    public static void prepareCampaigns(List<story.model.CampaignConfig> campaigns) {
        long now = System.currentTimeMillis();
        for (story.model.CampaignConfig c : campaigns) campaignRequestTimes.put(c.id, now);
    }

    /** Highest priority first; equal priorities keep their order. */
    public static void sortCampaigns(List<story.model.CampaignConfig> campaigns) {
        campaigns.sort((a, b) -> Integer.compare(b.priority, a.priority));
    }

    /** Notes that the server's reply chose this campaign. */
    public static void markCampaign(String campaignId) {
        campaignReplyTimes.put(campaignId, System.currentTimeMillis());
    }

    /** (request to reply, reply to now) in ms, each null when not noted. */
    public static android.util.Pair<Integer, Integer> getLoadTimes(String campaignId) {
        Long sent = campaignRequestTimes.get(campaignId), replied = campaignReplyTimes.get(campaignId);
        Integer api = sent != null && replied != null ? (int) (replied - sent) : null;
        Integer load = replied != null ? (int) (System.currentTimeMillis() - replied) : null;
        return new android.util.Pair<>(api, load);
    }

    /** Sends an SDK event (its data merged with the campaign's labels) to the server. */
    public static void logEvent(String eventName, JSONObject data, JSONObject labels) {
        try {
            JSONObject props = merge(copyProperties(data), labels);
            app.api.ApiClient.send("/events/track", new JSONObject().put("eventName", eventName)
                    .put("properties", props == null ? new JSONObject() : props), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
