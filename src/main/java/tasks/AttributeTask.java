/*
 * Fetches attribute values for the given names in the background. It first asks the server and
 * hands any returned values to storeAttributes. It then reads the named attributes from the local
 * table and delivers that list, with the unchanged lang, on the main thread.
 */
package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiClient;
import app.core.InsightsManager;
import app.store.Attribute;
import app.store.AttributeDao;

/**
 * Looks up user attributes by name: the server's values (also stored in the attributes table),
 * or the stored ones when the server cannot be reached.
 */
public class AttributeTask extends AsyncTask<Void, Void, List<Attribute>> {
    public interface Callback {
        void onAttributes(List<Attribute> attributes, String lang);
    }

    public final List<String> keys;
    public final String lang;
    public final Callback callback;

    public AttributeTask(List<String> keys, String lang, Callback callback) {
        this.keys = keys;
        this.lang = lang;
        this.callback = callback;
    }

    @Override
    protected List<Attribute> doInBackground(Void... voids) {
        List<Attribute> found = new ArrayList<>();
        try {
            // A failed request is only logged. The local read below still runs, so the callback
            // gets stored values when offline.
            JSONObject values = ApiClient.post("/attributes", new JSONObject().put("keys", new JSONArray(keys)))
                    .optJSONObject("attributes");
            if (values != null) InsightsManager.getInstance().storeAttributes(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AttributeDao dao = InsightsManager.getInstance().getUserDatabase().attributeDao();
            found.addAll(dao.findByNames(keys));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each step catches its own exceptions, so the result is never null but may be empty.
        return found;
    }

    @Override
    protected void onPostExecute(List<Attribute> attributes) {
        if (callback != null) callback.onAttributes(attributes, lang);
    }
}
