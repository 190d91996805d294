/*
 * Callback that receives a watched-duration string for a slide's video.
 */
package app.story2;

public interface VideoWatchedListener {
    void onWatched(String duration);
}
