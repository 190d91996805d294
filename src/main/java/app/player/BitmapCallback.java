/*
 * Delivers a captured screen bitmap, or null when the copy fails.
 */
package app.player;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
