/*
 * Delivers an element's screen bounds, or null when none is found.
 */
package app.player;

import story.model.ScreenBounds;

public interface BoundsCallback {
    void onBounds(ScreenBounds bounds);
}
