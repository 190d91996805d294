/*
 * Receives a JSON array describing the elements found on screen.
 */
package app.player;

import org.json.JSONArray;

public interface JsonArrayCallback {
    void onArray(JSONArray array);
}
