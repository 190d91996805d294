package app.tracking;

import org.json.JSONObject;

/** Receives the init data once it is applied and cached. */
public interface InitCallback {
    void onInitData(JSONObject initData);
}
