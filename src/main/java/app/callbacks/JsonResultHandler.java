/*
 * Abstract callback with a start hook and a hook that receives a JSONObject result.
 */
package app.callbacks;

import org.json.JSONObject;

abstract public class JsonResultHandler {

    abstract public void onStart();

    abstract public void onJsonReceived(JSONObject jsonResult);
}
