package app.api;

import org.json.JSONObject;

/** Receives a successful reply of the SDK's server. */
public interface ResponseCallback {
    void onResponse(JSONObject response);
}
