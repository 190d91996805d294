package app.store;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.api.ApiClient;
import app.core.InsightsManager;

/** Sends user properties (locale, push state, host data) to the server and keeps them. */
public class Insights extends AsyncTask<Void, Void, Void> {
    public final JSONObject properties;

    public Insights(JSONObject properties) {
        this.properties = properties;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            InsightsManager.getInstance().mergeUserProperties(properties);
            ApiClient.post("/users/properties", new JSONObject().put("properties", properties));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
