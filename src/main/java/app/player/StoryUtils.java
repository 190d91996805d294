/*
 * Static helpers for the story player. They convert between dp and pixels using the system display
 * density, read screen and window sizes, load images through Glide and Lottie animations into
 * views, test rectangles against window bounds, hash strings with SHA-256 to build cache paths,
 * and fill "user." templates. The window size methods try an activity's root view and fall back to
 * the full screen metrics, and isPointInsideBounds is built on them. showMedia adds image or
 * Lottie children sized by the container, and getVideoCachePath combines sha256Hex with
 * getFileExtension. No state is kept between calls.
 */
package app.player;

import android.app.Activity;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.airbnb.lottie.LottieComposition;

import app.story.LottieLoader;
import app.story.Logger;

import story.model.TextStyle;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.EventCampaignTrigger;
import app.core.InsightsManager;

public final class StoryUtils {

    /**
     * loadImageWithCallback posts both methods to the main looper, so implementations run on the
     * UI thread after Glide has finished.
     */
    public interface ImageLoadCallback {
        void onLoadFailed();

        void onLoadReady();
    }

    /**
     * Uses the system density rather than a context's resources. At density 2.0, 16dp becomes
     * 32px.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Full display height in pixels divided by density. For example, 1920px at density 3.0 gives
     * 640dp.
     */
    public static float getScreenHeightDp() {
        return pxToDp(getScreenHeight());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static float getScreenWidthDp() {
        return pxToDp(getScreenWidth());
    }

    /**
     * Only exact single constants match, so combined flags such as CENTER_VERTICAL or TOP|START
     * fall through. START gives 2, END gives 0 and TOP gives 3. CENTER, BOTTOM and every other
     * value give 1, and only the unmatched values are logged.
     */
    public static int gravityToScaleIndex(int gravity) {
        if (gravity != Gravity.CENTER) {
            if (gravity != Gravity.TOP) {
                if (gravity != Gravity.BOTTOM) {
                    if (gravity != Gravity.START) {
                        if (gravity != Gravity.END) {
                            Logger.log("Gravity must have be CENTER, START, END, TOP or BOTTOM. Setting Default CENTER");
                            return 1;
                        }
                        return 0;
                    }
                    return 2;
                }
                return 1;
            }
            return 3;
        }
        return 1;
    }

    public static int getColor(Context context, int colorId) {
        return context.getColor(colorId);
    }

    /**
     * Starts from a 1280x720 floor and raises width and height separately to the largest upper
     * bound reported by any AVC decoder. The returned pair can therefore mix the width of one
     * codec with the height of another.
     */
    public static Pair<Integer, Integer> getMaxVideoResolution() {
        int maxWidth = 1280;
        int maxHeight = 720;
        try {
            for (MediaCodecInfo mediaCodecInfo : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                // Encoders are skipped because only decoding capability matters for the result.
                if (!mediaCodecInfo.isEncoder()) {
                    for (String type : mediaCodecInfo.getSupportedTypes()) {
                        if (type.equalsIgnoreCase("video/avc")) {
                            MediaCodecInfo.VideoCapabilities videoCapabilities = mediaCodecInfo.getCapabilitiesForType(type).getVideoCapabilities();
                            if (videoCapabilities.getSupportedWidths().getUpper() > maxWidth) {
                                maxWidth = videoCapabilities.getSupportedWidths().getUpper();
                            }
                            if (videoCapabilities.getSupportedHeights().getUpper() > maxHeight) {
                                maxHeight = videoCapabilities.getSupportedHeights().getUpper();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Pair<>(maxWidth, maxHeight);
    }

    /**
     * Matching is exact and case-sensitive, and any unknown string falls back to CENTER_CROP. A
     * null scaleType throws NullPointerException from the string switch, which is not caught here.
     */
    public static ImageView.ScaleType parseScaleType(TextStyle textStyle) {
        switch (textStyle.scaleType) {
            case "FIT_START":
                return ImageView.ScaleType.FIT_START;
            case "CENTER_INSIDE":
                return ImageView.ScaleType.CENTER_INSIDE;
            case "CENTER_CROP":
                return ImageView.ScaleType.CENTER_CROP;
            case "FIT_CENTER":
                return ImageView.ScaleType.FIT_CENTER;
            case "FIT_END":
                return ImageView.ScaleType.FIT_END;
            case "FIT_XY":
                return ImageView.ScaleType.FIT_XY;
            case "CENTER":
                return ImageView.ScaleType.CENTER;
            default:
                return ImageView.ScaleType.CENTER_CROP;
        }
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Callers pass 0 as retryDepth. A zero height, as before layout, retries once
     * with the tracked current activity. Any exception, including a null activity, falls back to
     * the full screen height.
     */
    public static int getWindowHeight(Context context, int retryDepth) {
        try {
            // A non-activity context is resolved to an activity through EventCampaignTrigger. If
            // that yields null, the call below throws and the screen height is returned.
            Activity currentActivity = context instanceof Activity ? (Activity) context : EventCampaignTrigger.currentActivity(context);
            // Taking the root view of the content frame measures the whole window, including
            // decor, not just the content area.
            int height = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView().getHeight();
            // A height of 0 on the first call, as before first layout, retries once at depth 1
            // with InsightsManager's current activity. A second 0 is returned as is.
            return (height <= 0 && retryDepth <= 0) ? getWindowHeight(InsightsManager.getInstance().getCurrentActivity(), retryDepth + 1) : height;
        } catch (Exception unused) {
            return getScreenHeight();
        }
    }

    /**
     * Mirrors getWindowHeight, falling back to the full screen width.
     */
    public static int getWindowWidth(Context context, int retryDepth) {
        try {
            Activity currentActivity = context instanceof Activity ? (Activity) context : EventCampaignTrigger.currentActivity(context);
            int width = currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView().getWidth();
            return (width <= 0 && retryDepth <= 0) ? getWindowWidth(InsightsManager.getInstance().getCurrentActivity(), retryDepth + 1) : width;
        } catch (Exception unused) {
            return getScreenWidth();
        }
    }

    public static ImageView createImageView(Context context, String url, int size, int location,
                                            int top, int right, int bottom, int left) {
        // A null or empty url gives null instead of a view, so callers must check before adding
        // it.
        if (url == null || url.isEmpty()) {
            return null;
        }
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = location;
        // Parameters arrive as top, right, bottom, left, but setMargins takes left, top, right,
        // bottom, so they are reordered here.
        layoutParams.setMargins(left, top, right, bottom);
        imageView.setLayoutParams(layoutParams);
        loadImage(url, context, imageView);
        // The drawable is loaded at original size, and FIT_XY then stretches it to fill the size x
        // size square.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    // Margins are given in dp as [top, right, bottom, left]; values after a failed entry stay 0.
    public static boolean isPointInsideBounds(Activity activity, RectF rect, JSONArray margins) {
        int top = 0;
        int right = 0;
        int bottom = 0;
        int left = 0;
        // Only an array of exactly four entries is read. Any other length means no margins are
        // applied.
        if (margins != null && margins.length() == 4) {
            try {
                top = (int) dpToPx(margins.getInt(0));
                right = (int) dpToPx(margins.getInt(1));
                bottom = (int) dpToPx(margins.getInt(2));
                left = (int) dpToPx(margins.getInt(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The four checks reject a rect only when it lies entirely beyond one inset edge. A partly
        // overlapping rect still counts as inside.
        if (rect.right < left) {
            return false;
        }
        if (rect.bottom < top) {
            return false;
        }
        // Example: window width 1080 and right margin 16dp at density 2 gives a limit of 1048. A
        // rect whose left edge is 1050 returns false.
        if (rect.left > getWindowWidth(activity, 0) - right) {
            return false;
        }
        return !(rect.top > getWindowHeight(activity, 0) - bottom);
    }

    public static void loadImage(String url, Context context, ImageView imageView) {
        // Delegates with sizeToView false, so the image is requested at original size with
        // fitCenter.
        loadImageWithOptions(url, context, imageView, false);
    }

    public static void loadImageWithCallback(String url, Context context, final ImageLoadCallback imageLoadCallback) {
        try {
            // submit() loads into Glide's cache without a target view, and the listener only
            // reports the outcome.
            Glide.with(context).load(url).apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).fitCenter()).priority(Priority.HIGH).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (imageLoadCallback == null) {
                        // With a null callback the load still runs, but nothing is notified.
                        return false;
                    }
                    // Returning false lets Glide go on with its default failure handling after the
                    // callback is queued.
                    new Handler(Looper.getMainLooper()).post(() -> imageLoadCallback.onLoadFailed());
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (imageLoadCallback == null) {
                        return false;
                    }
                    // The post defers onLoadReady to the main thread, even when Glide delivers the
                    // result on a background thread.
                    new Handler(Looper.getMainLooper()).post(() -> imageLoadCallback.onLoadReady());
                    return false;
                }
            }).submit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When sizeToView is false, the image loads at original size with fitCenter. When sizeToView is
     * true, Glide's defaults size it to the view. A null sizeToView throws on unboxing, is caught,
     * and nothing loads.
     */
    public static void loadImageWithOptions(String url, Context context, ImageView imageView, Boolean sizeToView) {
        try {
            if (!sizeToView) {
                Glide.with(context).load(url).apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).fitCenter()).into(imageView);
            } else {
                Glide.with(context).load(url).into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float pxToDp(float px) {
        // Inverse of dpToPx, using the same system density. For example, 32px at density 2.0 gives
        // 16dp.
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Uses the measured size, not the laid-out size. Before the first measure pass the rect
     * collapses to a point at the view's position.
     */
    public static RectF getRectInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    /**
     * Same as getRectInWindow, but the origin is relative to the whole screen.
     */
    public static RectF getRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());
    }

    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        // The exact listener instance that was registered must be passed, or nothing is removed.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public static void setSquareSizeAndMargins(View view, int size,
                                               int top, int right, int bottom, int left) {
        // The view must already hold FrameLayout.LayoutParams. Null or another params type makes
        // the cast fail or setMargins throw.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        // Arguments come in top, right, bottom, left order and are reordered for setMargins.
        layoutParams.setMargins(left, top, right, bottom);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The float width is truncated, so 99.9 becomes 99.
     */
    public static void setViewWidth(View view, float width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // Without existing params, the height is taken from the view's current height, which
            // is 0 before layout.
            layoutParams = new ViewGroup.LayoutParams((int) width, view.getHeight());
        } else {
            layoutParams.width = (int) width;
        }
        view.setLayoutParams(layoutParams);
    }

    public static void setViewX(View view, int x) {
        // setX and setY position the view including translation, using the int value as a float.
        view.setX(x);
    }

    public static void setViewY(View view, int y) {
        view.setY(y);
    }

    /**
     * mediaType selects IMAGE or LOTTIE. Any other value adds nothing, and a null mediaType throws inside
     * the try and is caught.
     */
    public static void showMedia(Context context, FrameLayout frameLayout, String url, ImageView.ScaleType scaleType,
                                 String mediaType, Float width, Float height) {
        // Missing context, container, url or scale type is silently ignored. The width and height
        // arguments are not read.
        if (frameLayout == null || context == null || url == null || scaleType == null) {
            return;
        }
        try {
            switch (mediaType) {
                case "IMAGE":
                    ReferenceImageView referenceImageView = new ReferenceImageView(context);
                    // The image is measured to the container's measured size. The reference is
                    // weak, so it does not keep the container alive.
                    referenceImageView.setReferenceView(frameLayout);
                    referenceImageView.setScaleType(scaleType);
                    referenceImageView.setAdjustViewBounds(false);
                    referenceImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // sizeToView true lets Glide size the request to the view.
                    loadImageWithOptions(url, context, referenceImageView, true);
                    frameLayout.addView(referenceImageView);
                    return;
                case "LOTTIE":
                    ReferenceLottieView referenceLottieView = new ReferenceLottieView(context);
                    referenceLottieView.setReferenceView(frameLayout);
                    // A composition already cached for the url is set directly. Otherwise
                    // LottieLoader loads it into the view.
                    LottieComposition composition = LottieLoader.getInstance().getCached(url);
                    referenceLottieView.setAdjustViewBounds(true);
                    if (composition != null) {
                        referenceLottieView.setComposition(composition);
                    } else {
                        LottieLoader.load(context, referenceLottieView, url);
                    }
                    // The animation loops without end until it is stopped elsewhere.
                    referenceLottieView.setRepeatCount(ValueAnimator.INFINITE);
                    referenceLottieView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    referenceLottieView.setScaleType(scaleType);
                    frameLayout.addView(referenceLottieView);
                    // Playback starts only after the view has been added to the container.
                    referenceLottieView.playAnimation();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVideoFilePath(Context context, String url) {
        if (url == null) {
            return null;
        }
        String[] split = url.split("\\.");
        if (split.length < 2) {
            return null;
        }
        String extension = url.split("\\.")[split.length - 1];
        // The file name is fixed and only the extension varies, so every url with the same
        // extension maps to the same path.
        return context.getFilesDir() + "/FCD9AHG11." + extension;
    }

    public static String sha256Hex(String text) {
        try {
            // getBytes uses the platform default charset. A null text throws NullPointerException,
            // which is not caught here.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 255 makes each byte unsigned, and single digits are padded with 0.
                // The result is always 64 lowercase hex characters.
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Pair<String, String> splitHostKey(String host) {
        String[] split = host.split("\\.");
        if (split.length < 2) {
            return null;
        }
        String hash = sha256Hex(split[split.length - 2]);
        if (hash.length() > 64) {
            hash = hash.substring(hash.length() - 64);
        }
        return Pair.create(hash.trim().replaceAll("[/\\-:]", ""), split[split.length - 1]);
    }

    // Replaces "{{ user.key | default: value }}" placeholders; returns null when a key has neither a value nor a default.
    public static String replaceUserTemplates(String input, Map<String, String> userMap) {
        try {
            // Group 1 is the key, captured lazily up to the optional default. Group 3 is a quoted
            // string or a plain number such as -3.5.
            Matcher matcher = Pattern.compile("\\{\\{\\s*user\\.(.*?)\\s*(\\|\\s*default\\s*:\\s*((?:\".*?\")|[-]?\\d+(\\.\\d+)?))?\\s*\\}\\}").matcher(input);
            StringBuffer buffer = new StringBuffer();
            while (matcher.find()) {
                // Spaces inside the key survive and only the ends are trimmed, so "user.first
                // name" gives the key "first name".
                String key = matcher.group(1).trim();
                String defaultValue = matcher.group(3);
                String replacement;
                if (defaultValue != null) {
                    // Only the surrounding quotes are removed. A numeric default is kept as its
                    // text.
                    if (defaultValue.startsWith("\"") && defaultValue.endsWith("\"")) {
                        replacement = defaultValue.substring(1, defaultValue.length() - 1);
                    } else {
                        replacement = defaultValue;
                    }
                } else {
                    // Without a default, one missing or null key aborts the whole replacement.
                    if (!userMap.containsKey(key) || userMap.get(key) == null) {
                        return null;
                    }
                    replacement = null;
                }
                // A key present in the map wins over its default. Example: "Hi {{ user.name |
                // default: \"friend\" }}" with an empty map gives "Hi friend", and with name=Ann
                // gives "Hi Ann".
                String val = userMap.containsKey(key) ? userMap.get(key) : replacement;
                if (val != null) {
                    // quoteReplacement keeps any $ or \ in the value from being read as group
                    // references.
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(val));
                } else if (userMap.containsKey(key) && userMap.get(key) != null) {
                    matcher.appendReplacement(buffer, "");
                } else if (replacement != null) {
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
                }
            }
            // Copies the text after the last placeholder. With no placeholders, the input is
            // returned unchanged.
            matcher.appendTail(buffer);
            return buffer.toString();
        } catch (Exception er) {
            er.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same pattern as replaceUserTemplates and returns keys in order of appearance,
     * duplicates included. A null input yields an empty list.
     */
    public static List<String> extractUserKeys(String input) {
        List<String> keys = new ArrayList<>();
        try {
            Matcher matcher = Pattern.compile("\\{\\{\\s*user\\.(.*?)\\s*(\\|\\s*default\\s*:\\s*((?:\".*?\")|[-]?\\d+(\\.\\d+)?))?\\s*\\}\\}").matcher(input);
            while (matcher.find()) {
                keys.add(matcher.group(1).trim());
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
        return keys;
    }

    /**
     * Returns the text after the last dot, or null when there is none; name must be non-null.
     */
    public static String getFileExtension(String name) {
        // ".png" gives "png" because the leading empty part still counts. "photo." gives null
        // because the trailing empty part is dropped.
        String[] split = name.split("\\.");
        if (split.length < 2) {
            return null;
        }
        return name.split("\\.")[split.length - 1];
    }

    /**
     * Each source maps to a stable path under storyVideos, named by its SHA-256 hash, so the same
     * source always resolves to the same cached file.
     */
    public static String getVideoCachePath(Context context, String source) {
        if (source != null && !source.isEmpty()) {
            File filesDir = context.getFilesDir();
            File file = new File(filesDir, "storyVideos");
            // The exists check keeps an already present folder from being treated as a mkdirs
            // failure. Null is returned only when creating the folder fails.
            if (!file.exists() && !file.mkdirs()) {
                return null;
            }
            String hash = sha256Hex(source);
            return filesDir + "/storyVideos/" + hash + "." + getFileExtension(source);
        }
        return null;
    }
}
