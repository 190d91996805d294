package app.api;

import org.json.JSONObject;

/** The reply of a request to the SDK's server, or its failure. */
public interface ApiCallback {
    void onSuccess(JSONObject response);

    void onFailure();
}
