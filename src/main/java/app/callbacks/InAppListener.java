/*
 * Callback interface with a boolean gate over a data map, plus notifications for a shown in-app
 * notification and for custom template maps.
 */
package app.callbacks;

import com.clevertap.android.sdk.inapp.CTInAppNotification;

import java.util.Map;

public interface InAppListener {

    boolean shouldShow(Map<String, Object> data);

    void onInAppShown(CTInAppNotification ctInAppNotification);

    void onCustomTemplate(Map<String, Object> urlMap, Map<String, Object> keyValMap);

}
