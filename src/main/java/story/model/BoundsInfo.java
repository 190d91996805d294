/*
 * Pairs a floating-point rectangle with a text label and a numeric id.
 */
package story.model;

import android.graphics.RectF;

public class BoundsInfo {
    public RectF bounds;
    public String label;
    public Long id;
}
