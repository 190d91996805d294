/*
 * Finds app views and reports their bounds and visibility, some answers directly and the rest
 * through callbacks. ElementInspector supplies an implementation backed by native views and
 * recorded element states.
 */
package app.player;

import android.app.Activity;
import android.view.View;

import story.model.CampaignRules;

import java.util.List;

public interface ElementFinder {
    View findView(Activity activity, String fragmentId, String elementId, CampaignRules config);

    void collectVisibleElements(Activity activity, JsonArrayCallback callback);

    void findElementBounds(Activity activity, String fragmentId, String elementId, CampaignRules config, BoundsCallback callback);

    void filterVisibleElements(Activity activity, List<TrackingEvent> flags, ElementListCallback callback);
}
