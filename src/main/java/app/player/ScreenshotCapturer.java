/*
 * Captures an activity's screen and hands the bitmap to a callback.
 */
package app.player;

import android.app.Activity;

public interface ScreenshotCapturer {
    void capture(Activity activity, BitmapCallback callback);
}
