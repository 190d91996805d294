package so.plotline.insights.Database;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.store.StoreCallback;
import story.model.CampaignConfig;

/**
 * Checks control conditions (isValid), and as a task keeps the campaigns that have an id and a
 * trigger event, handing them to the callback on the main thread.
 */
public class EventValidator extends AsyncTask<Void, Void, List<CampaignConfig>> {
    public final List<CampaignConfig> configs;
    public final StoreCallback callback;

    public EventValidator(List<CampaignConfig> configs, StoreCallback callback) {
        this.configs = configs;
        this.callback = callback;
    }

    /** A condition is a JSON object or array (an empty one always holds). */
    public static boolean isValid(String condition) {
        if (condition == null) return false;
        String c = condition.trim();
        try {
            if (c.startsWith("{")) new JSONObject(c);
            else if (c.startsWith("[")) new JSONArray(c);
            else return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected List<CampaignConfig> doInBackground(Void... voids) {
        List<CampaignConfig> valid = new ArrayList<>();
        for (CampaignConfig c : configs) {
            if (c != null && c.id != null && !c.id.isEmpty() && c.triggerEvents != null && !c.triggerEvents.isEmpty()) valid.add(c);
        }
        return valid;
    }

    @Override
    protected void onPostExecute(List<CampaignConfig> valid) {
        if (callback != null) callback.onResult(valid);
    }
}
