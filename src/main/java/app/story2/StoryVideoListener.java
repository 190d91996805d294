/*
 * Callback for a resolved video's location and size, or for a resolution failure.
 */
package app.story2;

public interface StoryVideoListener {
    void onVideoReady(String url, int height, int width);
    void onVideoError(Exception e);

}
