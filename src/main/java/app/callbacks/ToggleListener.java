/*
 * Callback reporting a boolean on or off state, and InAppState exposes a list of these.
 */
package app.callbacks;

public interface ToggleListener {
    void onToggle(boolean on);
}
