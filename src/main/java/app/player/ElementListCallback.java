/*
 * Receives the tracking events whose elements were found visible.
 */
package app.player;

import java.util.List;

public interface ElementListCallback {
    void onElements(List<TrackingEvent> element);
}
