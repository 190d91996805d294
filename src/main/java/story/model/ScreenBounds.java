package story.model;

import android.graphics.RectF;

/** An element's bounds on screen and in its window. */
public class ScreenBounds {
    public final RectF screen;
    public final RectF window;

    public ScreenBounds(RectF screen, RectF window) {
        this.screen = screen;
        this.window = window;
    }

    /** The on-screen bounds moved by (x, y). */
    public RectF getRect(float x, float y) {
        RectF r = new RectF(screen);
        r.offset(x, y);
        return r;
    }

    public RectF withOffset(float x, float y) {
        return getRect(x, y);
    }
}
