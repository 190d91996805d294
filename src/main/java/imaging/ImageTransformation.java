/*
 * A Glide transformation that crops a bitmap to a circle, identified by a fixed cache key.
 */
package imaging;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the story header image to a circle.
 */
public class ImageTransformation extends BitmapTransformation {
    /**
     * Bytes of a fixed string, fed into the disk cache key so that circle-cropped results are
     * cached apart from others.
     */
    private static final byte[] ID = "imaging.ImageTransformation".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // TransformationUtils.circleCrop takes its bitmaps from the pool and returns a new one
        // sized to outWidth by outHeight.
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public boolean equals(Object o) {
        // All instances count as equal, which matches the fixed disk key, so Glide treats them as
        // one transformation in its memory cache.
        return o instanceof ImageTransformation;
    }

    @Override
    public int hashCode() {
        return ImageTransformation.class.hashCode();
    }
}
