/*
 * Fans attribute updates out to registered observers, each of which names the keys it watches.
 * register adds an observer to the shared list held by InsightsManager, and dispatchToListeners
 * reads that same list. It converts the incoming JSON to string pairs and gives each observer only
 * the keys it watches.
 */
package app.store;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.InsightsManager;

public class AttributeListener {

    public interface ChangeListener {
        /**
         * Receives only the watched keys that were present in the update, and is never called with
         * an empty map.
         */
        void onChange(Map<String, String> attributes);
    }

    public AttributeListener.ChangeListener listener;
    public List<String> keys;

    public AttributeListener(List<String> keys, AttributeListener.ChangeListener listener) {
        this.listener = listener;
        this.keys = keys;
    }

    /**
     * Example: an observer watching plan and city, given {plan: pro, age: 30}, gets {plan=pro}; an
     * observer watching only city is not called.
     */
    public static void dispatchToListeners(JSONObject attributes) {
        InsightsManager mInsightsObj = InsightsManager.getInstance();
        // With no observers, the JSON is not read at all.
        if (mInsightsObj.getAttributeListeners().size() == 0) {
            return;
        }

        Map<String, String> newAttrs = new HashMap<>();
        Iterator<String> keysItr = attributes.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            try {
                // Values are taken as strings, and a key whose value getString rejects is skipped.
                String value = attributes.getString(key);
                newAttrs.put(key, value);
            } catch (JSONException e) {
                // Do nothing
            }
        }

        for (AttributeListener card: mInsightsObj.getAttributeListeners()) {
            Map<String, String> changedAttrs = new HashMap<>();
            for (String listenKey: card.keys) {
                if (newAttrs.containsKey(listenKey)) {
                    changedAttrs.put(listenKey, newAttrs.get(listenKey));
                }
            }

            if (changedAttrs.keySet().size() > 0) {
                // Each callback is isolated, so one observer that throws does not stop the rest
                // from being notified.
                try {
                    card.listener.onChange(changedAttrs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void register(AttributeListener card) {
        InsightsManager mInsightsObj = InsightsManager.getInstance();
        mInsightsObj.getAttributeListeners().add(card);
    }
}
