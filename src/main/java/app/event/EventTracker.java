package app.event;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.core.InsightsManager;

/**
 * Survey step answers sent to the server, and the end of the element picker's tag mode.
 */
public class EventTracker {

    /** Leaves tag mode: widgets and screens stop showing the picker. */
    public static void reset() {
        InsightsManager.getInstance().setTrackingEnabled(false);
    }

    /** Sends one answered step of a study; isLast marks the study complete. */
    public static void trackStep(String studyId, String stepKey, JSONArray response, Boolean isLast) {
        try {
            ApiClient.send("/study/step", new JSONObject()
                    .put("studyId", studyId)
                    .put("stepKey", stepKey)
                    .put("response", response)
                    .put("isLast", isLast), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
