/*
 * Wraps ContextCompat.getDrawable so that an id with no resource yields null instead of throwing,
 * which leaves callers to check for null.
 */
package resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Loads a drawable resource; an unknown id gives null.
 */
public class DrawableResources {
    public static Drawable getDrawable(Context context, int resId) {
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
