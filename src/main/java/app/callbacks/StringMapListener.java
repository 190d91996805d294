/*
 * Callback delivering a string-to-string HashMap, and InAppState stores one through its setter.
 */
package app.callbacks;

import java.util.HashMap;

public interface StringMapListener {
    void onDataReceived(HashMap<String, String> map);
}
