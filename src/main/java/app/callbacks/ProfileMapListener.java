/*
 * Callback receiving a profile as a HashMap of string keys and string values.
 */
package app.callbacks;

import java.util.HashMap;

public interface ProfileMapListener {
    void onProfileReceived(HashMap<String, String> profileMap);
}
