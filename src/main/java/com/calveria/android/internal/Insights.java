/*
 * Collects device and app state for the rest of the SDK: location and Play services availability,
 * audio mode, permissions, settings from Settings.System, Secure and Global, a reflective class
 * probe, a command's output, and a digest of the APK signing certificate passed through a
 * caller-supplied DigestEncoder. It also draws randomized text over a noisy bitmap and supplies a
 * thread pool whose threads get numbered names and set their own priority. Every string it uses
 * comes from reds, and most integers come from XOR of entries in the static xorKeys table, so the
 * static initializer must fill xorKeys before colorPalette, fontPaths or any method runs. Most
 * lookups swallow failures and return a default such as false, 0 or the reds fallback instead of
 * throwing.
 */
package com.calveria.android.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calveria.android.ShieldException;
import com.calveria.android.security.ApkSignatureReader;
import com.calveria.android.encoding.DigestEncoder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and share only the read-only tables filled by the static initializer;
 * each method that needs randomness creates its own Random.
 */
public final class Insights {
    /**
     * Key table behind every decoded constant in the outer class, read as (int) xorKeys[k] ^ mask.
     * Every entry fits in an int, so the cast keeps its full value. The static block reassigns it
     * once; changing any entry later would change every constant derived from it.
     */
    private static long[] xorKeys = new long[55];
    /**
     * Colours that renderCaptcha picks from at random, one per character; the array length and
     * most entries are decoded from key entries.
     */
    private static final int[] colorPalette;
    /**
     * Entries are appended to a decoded directory prefix in renderCaptcha to build a font file
     * path; each entry is the output of reds.
     */
    private static final String[] fontPaths;

    static {
        // The new array is assigned to xorKeys before it is filled, so the reds calls further down
        // this block already see the entries reds reads (0, 1, 18, 19, 38 and 54).
        long[] keys = new long[55];
        xorKeys = keys;
        keys[0] = 1020954577L;
        keys[1] = 1648483917L;
        keys[2] = 1114856655L;
        keys[3] = -1524715383L;
        keys[4] = 223024956L;
        keys[5] = 122952583L;
        keys[6] = 2037312809L;
        keys[7] = 1911225915L;
        keys[8] = 1819698368L;
        keys[9] = 1291940761L;
        keys[10] = 112397521L;
        keys[11] = -1954967344L;
        keys[12] = 1361917957L;
        keys[13] = 607474300L;
        keys[14] = 1773062341L;
        keys[15] = 2111663521L;
        keys[16] = 1514938142L;
        keys[17] = 1378266454L;
        keys[18] = 196430055L;
        keys[19] = 325548593L;
        keys[20] = 1953981880L;
        keys[21] = 1715310217L;
        keys[22] = 980535998L;
        keys[23] = 1349548767L;
        keys[24] = 1379477294L;
        keys[25] = 1884304076L;
        keys[26] = 231159511L;
        keys[27] = 1046173608L;
        keys[28] = 1397835128L;
        keys[29] = 1006196182L;
        keys[30] = 1743119847L;
        keys[31] = 1538479681L;
        keys[32] = 906042523L;
        keys[33] = 1913185499L;
        keys[34] = 1866022984L;
        keys[35] = 1747653796L;
        keys[36] = 1553530868L;
        keys[37] = 2108290472L;
        keys[38] = 1962414841L;
        keys[39] = 646165080L;
        keys[40] = -1756063515L;
        keys[41] = -1536391276L;
        keys[42] = -1128430246L;
        keys[43] = -1322198468L;
        keys[44] = 69955668L;
        keys[45] = 311343731L;
        keys[46] = 1958594085L;
        keys[47] = 1803516055;
        keys[48] = 1635320181;
        keys[49] = 1145733068;
        keys[50] = 2131270504;
        keys[51] = 1188637394;
        keys[52] = 1110169816;
        keys[53] = 321585780;
        keys[54] = 1677588474;
        // Each long literal in these palette lines equals an entry of keys (1361917957L is
        // keys[12], -1756063515L is keys[40]), so editing a key entry without editing these
        // literals would desynchronise them.
        int[] palette = new int[(int) 1361917957L ^ 0x512d3803];
        palette[(int) 1648483917L ^ 0x6241de4d] = -256;
        palette[(int) 1020954577L ^ 0x3cda87d0] = (int) -1756063515L ^ 0x68ab98e5;
        palette[(int) 196430055L ^ 0xbb548e5] = (int) -1536391276L ^ 0x5b6c786b;
        palette[(int) 325548593L ^ 0x13677a32] = (int) -1128430246L ^ 0x43bd85a5;
        palette[4] = (int) -1322198468L ^ 0x4e30253c;
        palette[5] = (int) -1954967344L ^ 0x747990d0;
        colorPalette = palette;
        // The length is decoded from the value of keys[44], and the decoded indices below must
        // cover every slot from 0 to length minus one, because renderCaptcha may pick any index
        // and an unfilled slot would be null.
        String[] paths = new String[(int) 69955668L ^ 0x42b7048];
        paths[(int) 1648483917L ^ 0x6241de4d] = reds("");
        paths[(int) keys[0] ^ 0x3cda87d0] = reds("");
        paths[(int) keys[18] ^ 0xbb548e5] = reds("");
        paths[(int) keys[19] ^ 0x13677a32] = reds("");
        paths[4] = reds("");
        paths[5] = reds("");
        paths[(int) keys[12] ^ 0x512d3803] = reds("");
        paths[(int) keys[24] ^ 0x52392729] = reds("");
        paths[(int) keys[6] ^ 0x796eed21] = reds("");
        paths[(int) keys[27] ^ 0x3e5b57a1] = reds("");
        paths[(int) keys[10] ^ 0x6b30cdb] = reds("");
        paths[(int) keys[30] ^ 0x67e5e5ec] = reds("");
        paths[(int) keys[32] ^ 0x36011c97] = reds("");
        paths[(int) keys[34] ^ 0x6f394045] = reds("");
        paths[(int) keys[36] ^ 0x5c98fffa] = reds("");
        paths[(int) keys[38] ^ 0x74f812f6] = reds("");
        paths[(int) keys[15] ^ 0x7ddd6db1] = reds("");
        paths[(int) keys[45] ^ 0x128eba62] = reds("");
        paths[(int) keys[46] ^ 0x74bdc637] = reds("");
        paths[(int) keys[14] ^ 0x69aec8d6] = reds("");
        paths[(int) keys[47] ^ 0x6b7f7883] = reds("");
        paths[(int) keys[48] ^ 0x61790160] = reds("");
        paths[(int) keys[49] ^ 0x444a7fda] = reds("");
        paths[(int) keys[50] ^ 0x7f089b7f] = reds("");
        paths[(int) keys[7] ^ 0x71eafe23] = reds("");
        paths[(int) keys[51] ^ 0x46d92acb] = reds("");
        paths[(int) keys[52] ^ 0x422bd8c2] = reds("");
        paths[(int) keys[53] ^ 0x132b026f] = reds("");
        fontPaths = paths;
    }

    /**
     * A null Context, a missing service or any failure inside LocationManagerCompat is caught and
     * reported as false.
     */
    public static boolean isLocationEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(reds(""));
            return androidx.core.location.LocationManagerCompat.isLocationEnabled(locationManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both class lookups must succeed before availability is queried; a missing class throws
     * ClassNotFoundException, caught as false. Only ConnectionResult.SUCCESS counts, so an
     * outdated or disabled install also gives false.
     */
    public static boolean hasPlayServices(Context context) {
        try {
            Class.forName(reds(""));
            Class.forName(reds(""));
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Same check as hasPlayServices but with a single class lookup before the availability query.
     */
    public static boolean hasPlayServicesClass(Context context) {
        try {
            Class.forName(reds(""));
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Returns 0 both when AudioManager is unavailable and when the lookup throws, so 0 cannot be
     * told apart from AudioManager.MODE_NORMAL.
     */
    public static int getAudioMode(Context context) {
        int result = 0;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(reds(""));
            if (audioManager == null) {
                return result;
            }
            return audioManager.getMode();
        } catch (Exception ignore) {
            return result;
        }
    }

    /** The audio mode: 2 and above is a call. */
    public static int getCallLevel(Context context) {
        return getAudioMode(context);
    }

    /**
     * Thin alias that delegates to isPermissionGranted.
     */
    public static boolean hasPermission(Context context, String permission) {
        return isPermissionGranted(context, permission);
    }

    /**
     * checkCallingOrSelfPermission also passes when the process making an incoming IPC call holds
     * the permission, unlike hasSelfPermission, which checks only this app. The ternary followed
     * by the comparison reduces to a plain equality test.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ((context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) ? 1 : 0) != 0;
    }

    /**
     * The cast is unchecked, so a wrong T is not detected here and surfaces as ClassCastException
     * where the caller assigns the result; a name the system does not know yields null.
     */
    public static <T> T getSystemServiceByName(Context context, String name) {
        return (T) context.getSystemService(name);
    }

    // Grey noise on a plain background, used behind the rendered text.
    private static Bitmap createNoiseBitmap() {
        // Width is 200 pixels; the height and the background colour written by eraseColor are
        // decoded from xorKeys[2] and xorKeys[3].
        Bitmap bitmap = Bitmap.createBitmap(200, (int) xorKeys[2] ^ 0x42735cb7, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor((int) xorKeys[3] ^ 0x5a963801);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are copied out in row-major order, so the pixel at column j of row index sits at
        // index * width + j, which is how the loop below addresses them.
        int[] pixels = new int[height * width];
        bitmap.getPixels(pixels, (int) xorKeys[1] ^ 0x6241de4d, width, (int) xorKeys[1] ^ 0x6241de4d, (int) xorKeys[1] ^ 0x6241de4d, width, height);
        Random random = new Random();
        int index = (int) xorKeys[1] ^ 0x6241de4d;
        // In each counter loop of this outer class the long step expression cancels term by term
        // to the counter plus (int) xorKeys[0] ^ 0x3cda87d0, and that constant is the step every
        // time.
        while (index < height) {
            int j = (int) xorKeys[1] ^ 0x6241de4d;
            while (j < width) {
                // A pixel gets noise when nextInt(n) >= m, which happens with probability (n - m)
                // / n, where n is decoded from xorKeys[4] and m from xorKeys[5].
                if (random.nextInt((int) xorKeys[4] ^ 0xd4b1759) >= ((int) xorKeys[5] ^ 0x7541bbb)) {
                    int i = (index * width) + j;
                    int intensity = random.nextInt(255);
                    // Color.rgb yields an opaque grey, and OR can only set bits, so noise never
                    // darkens a channel: a background channel of 0x80 with intensity 0x0F becomes
                    // 0x8F. nextInt(255) gives 0 to 254, so pure white is never added.
                    pixels[i] = Color.rgb(intensity, intensity, intensity) | pixels[i];
                }
                // j + 1
                j = j
                        + ((int) xorKeys[0] ^ 0x3cda87d0)
                        + ((int) xorKeys[0] ^ 0x3cda87d0)
                        + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~j)
                        + (((int) xorKeys[0] ^ 0x3cda87d0) + j
                        - (((int) xorKeys[0] ^ 0x3cda87d0) + j + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~j)));
            }
            // index + 1
            index = index
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)
                    + (((int) xorKeys[0] ^ 0x3cda87d0) + index
                    - (((int) xorKeys[0] ^ 0x3cda87d0) + index + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)));
        }
        // The noisy pixels go into a new bitmap of the same size and config; that copy, not the
        // first bitmap, is returned.
        Bitmap bitmap2 = Bitmap.createBitmap(width, height, bitmap.getConfig());
        bitmap2.setPixels(pixels, (int) xorKeys[1] ^ 0x6241de4d, width, (int) xorKeys[1] ^ 0x6241de4d, (int) xorKeys[1] ^ 0x6241de4d, width, height);
        Canvas canvas = new Canvas(bitmap2);
        canvas.drawBitmap(bitmap2, 0.0f, 0.0f, null);
        return bitmap2;
    }

    /**
     * Produces a string whose length is decoded from xorKeys[12], each character picked from a set
     * returned by reds using a bound decoded from xorKeys[13]; that bound must not exceed the
     * set's length or charAt throws.
     */
    public static String createRandomString() {
        StringBuilder sb = new StringBuilder((int) xorKeys[12] ^ 0x512d3803);
        int i = (int) xorKeys[1] ^ 0x6241de4d;
        while (i < ((int) xorKeys[12] ^ 0x512d3803)) {
            sb.append(reds("").charAt(new Random().nextInt((int) xorKeys[13] ^ 0x24355258)));
            i = i
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~i)
                    + (((int) xorKeys[0] ^ 0x3cda87d0) + i
                    - (((int) xorKeys[0] ^ 0x3cda87d0) + i + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~i)));
        }
        return sb.toString();
    }

    /**
     * Class.forName also runs the found class's static initializer; any failure to load, including
     * ClassNotFoundException, gives false.
     */
    public static boolean hasHookClass() {
        try {
            Class.forName(reds(""));
            return true;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Only SettingNotFoundException is caught and mapped to the default decoded from xorKeys[1];
     * other exceptions, such as a NullPointerException from a null Context, reach the caller,
     * unlike in the string getters.
     */
    public static int getSystemSettingInt(Context context, String name) {
        try {
            return Settings.System.getInt(context.getContentResolver(), name);
        } catch (Settings.SettingNotFoundException e) {
            return (int) xorKeys[1] ^ 0x6241de4d;
        }
    }

    /**
     * An absent setting returns null, because Settings.System.getString does; the reds fallback is
     * returned only when the lookup throws.
     */
    public static String getSystemSettingString(Context context, String name) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            return Settings.System.getString(contentResolver, name);
        } catch (Exception e) {
            return reds("");
        }
    }

    /**
     * Same pattern for Settings.Secure: null for an absent key, the reds fallback for any
     * exception.
     */
    public static String getSecureSettingString(Context context, String key) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            return Settings.Secure.getString(contentResolver, key);
        } catch (Exception exception) {
            return reds("");
        }
    }

    /**
     * Mirrors getSystemSettingInt for Settings.Secure, with the same default decoded from
     * xorKeys[1].
     */
    public static int getSecureSettingInt(Context context, String name) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), name);
        } catch (Settings.SettingNotFoundException e) {
            return (int) xorKeys[1] ^ 0x6241de4d;
        }
    }

    // Decodes an obfuscated string by XOR with a 16-bit LFSR keystream.
    public static String reds(String encoded) {
        // Each call restarts the keystream from the same seed, decoded from xorKeys[54], so the
        // output depends only on the input and not on earlier calls; it always has the input's
        // length.
        int seed = (int) xorKeys[54] ^ 0x63fd3112;
        StringBuilder sb = new StringBuilder();
        int index = (int) xorKeys[1] ^ 0x6241de4d;
        while (index < encoded.length()) {
            // Feedback XORs four right-shifted copies of the state, with shift amounts decoded
            // from xorKeys[1], [18] and [19] plus a literal 5.
            int feedback = seed >> ((int) xorKeys[1] ^ 0x6241de4d) ^ seed >> ((int) xorKeys[18] ^ 0xbb548e5)
                    ^ seed >> ((int) xorKeys[19] ^ 0x13677a32) ^ seed >> 5;
            // The state shifts right, the masked feedback bit is shifted left by the amount
            // decoded from xorKeys[38] and ORed in, and the char casts keep the state to 16
            // unsigned bits so it never turns negative.
            seed = (char) (seed >> ((int) xorKeys[0] ^ 0x3cda87d0)
                    | (char) (feedback & ((int) xorKeys[0] ^ 0x3cda87d0)) << ((int) xorKeys[38] ^ 0x74f812f6));
            // Because each character is combined with the keystream by XOR, running the same
            // routine on its own output restores the input.
            char current = encoded.charAt(index);
            int sum = current + seed;
            int notBoth = ~current | ~seed;
            // current ^ seed
            sb.append((char) (((int) xorKeys[0] ^ 0x3cda87d0) + sum + notBoth - (sum - (((int) xorKeys[0] ^ 0x3cda87d0) + sum + notBoth))));
            index = index
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)
                    + (((int) xorKeys[0] ^ 0x3cda87d0) + index
                    - (((int) xorKeys[0] ^ 0x3cda87d0) + index + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)));
        }
        return sb.toString();
    }

    public static String getGlobalSettingString(Context context, String name) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            return Settings.Global.getString(contentResolver, name);
        } catch (Exception e) {
            return reds("");
        }
    }

    /**
     * Checks only this app's own grant through ContextCompat, unlike isPermissionGranted.
     */
    public static boolean hasSelfPermission(Context context, String permission) {
        return ((androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) ? 1 : 0) != 0;
    }

    /**
     * Draws each character of text at its own position over a new noise bitmap; a null text
     * throws, and characters placed past the bitmap's edge are clipped by the Canvas.
     */
    public static Bitmap renderCaptcha(String text) {
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        int index = (int) xorKeys[1] ^ 0x6241de4d;
        while (index < text.toCharArray().length) {
            char c = text.toCharArray()[index];
            // A fresh Random is made for every draw, and the palette index is uniform over
            // colorPalette.
            paint.setColor(colorPalette[new Random().nextInt(colorPalette.length)]);
            try {
                // If the decoded prefix plus a random fontPaths entry cannot be loaded, the
                // exception is dropped and paint keeps the previous character's typeface, or the
                // default one for the first character.
                String fontName = reds("");
                String fontPath = fontName + fontPaths[new Random().nextInt(fontPaths.length)];
                Typeface typeface = Typeface.createFromFile(fontPath);
                paint.setTypeface(typeface);
            } catch (Exception ignore) {
            }
            // Text size is uniform in [b, b + a), with a decoded from xorKeys[6] and b from
            // xorKeys[7]; b is also the horizontal step below, so spacing equals the smallest
            // size.
            int textSize = new Random().nextInt((int) xorKeys[6] ^ 0x796eed21) + ((int) xorKeys[7] ^ 0x71eafe23);
            paint.setTextSize(textSize);
            String str = String.valueOf(c);
            // x = index * step + offset, with the offset decoded from xorKeys[8]; the character at
            // index 2 therefore starts two steps right of the first.
            int x = (index * ((int) xorKeys[7] ^ 0x71eafe23)) + ((int) xorKeys[8] ^ 0x6c7664de);
            // The baseline is a random value below the bound decoded from xorKeys[10], plus a base
            // decoded from xorKeys[9], minus 5.
            int y = new Random().nextInt((int) xorKeys[10] ^ 0x6b30cdb) + ((int) xorKeys[9] ^ 0x4d0173ab) - 5;
            float fX = x;
            float fY = y;
            canvas.drawText(str, fX, fY, paint);
            index = index
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)
                    + (((int) xorKeys[0] ^ 0x3cda87d0) + index
                    - (((int) xorKeys[0] ^ 0x3cda87d0) + index + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)));
        }
        return bitmap;
    }

    // Returns the first part of the split token that matches the pattern.
    public static String findNumericToken(String token) {
        // Null and empty input both return null before any splitting.
        if (token == null || token.isEmpty()) {
            return null;
        }
        // matchCount counts parts that match the decoded pattern; result is assigned only when the
        // running count equals the step constant, so later matches do not overwrite it, and with
        // no match result stays null.
        int matchCount = (int) xorKeys[1] ^ 0x6241de4d;
        String matched = null;
        // The delimiter from reds is a regular expression, and String.split drops trailing empty
        // parts.
        String[] split = token.split(reds(""));
        int index = (int) xorKeys[1] ^ 0x6241de4d;
        String result = matched;
        while (index < split.length) {
            String s = split[index];
            // String.matches needs the whole part to match the pattern, not just a substring of
            // it.
            if (s.matches(reds(""))) {
                matchCount = matchCount
                        + ((int) xorKeys[0] ^ 0x3cda87d0)
                        + ((int) xorKeys[0] ^ 0x3cda87d0)
                        + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~matchCount)
                        + (((int) xorKeys[0] ^ 0x3cda87d0) + matchCount
                        - (((int) xorKeys[0] ^ 0x3cda87d0) + matchCount + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~matchCount)));
                if (matchCount == ((int) xorKeys[0] ^ 0x3cda87d0)) {
                    result = s;
                }
            }
            index = index
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)
                    + (((int) xorKeys[0] ^ 0x3cda87d0) + index
                    - (((int) xorKeys[0] ^ 0x3cda87d0) + index + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~index)));
        }
        return result;
    }

    /**
     * True for null, for empty text and for text made only of characters at or below a space,
     * which getTrimmedLength trims from both ends.
     */
    public static boolean isBlank(CharSequence charSequence) {
        return (((TextUtils.isEmpty(charSequence)) || (TextUtils.getTrimmedLength(charSequence)) == 0) ? 1 : 0) != 0;
    }

    /**
     * Each byte becomes two characters from the digits table, high nibble first; an empty array
     * gives an empty string and a null array throws.
     */
    public static String toHex(byte[] bytes) {
        int hexStart = (int) xorKeys[1] ^ 0x6241de4d;
        // hex digit alphabet
        char[] digits = new char[(int) xorKeys[15] ^ 0x7ddd6db1];
        digits[hexStart] = (char) ((int) xorKeys[16] ^ 0x5a4c1f2e);
        digits[(int) xorKeys[0] ^ 0x3cda87d0] = (char) ((int) xorKeys[17] ^ 0x5226ad67);
        digits[(int) xorKeys[18] ^ 0xbb548e5] = (char) ((int) xorKeys[9] ^ 0x4d0173ab);
        digits[(int) xorKeys[19] ^ 0x13677a32] = (char) ((int) xorKeys[20] ^ 0x7477658b);
        digits[4] = (char) ((int) xorKeys[21] ^ 0x663d8ebd);
        digits[5] = (char) ((int) xorKeys[22] ^ 0x3a71ca8b);
        digits[(int) xorKeys[12] ^ 0x512d3803] = (char) ((int) xorKeys[23] ^ 0x50707ae9);
        digits[(int) xorKeys[24] ^ 0x52392729] = (char) ((int) xorKeys[25] ^ 0x705032fb);
        digits[(int) xorKeys[6] ^ 0x796eed21] = (char) ((int) xorKeys[26] ^ 0xdc736ef);
        digits[(int) xorKeys[27] ^ 0x3e5b57a1] = (char) ((int) xorKeys[28] ^ 0x53514541);
        digits[(int) xorKeys[10] ^ 0x6b30cdb] = (char) ((int) xorKeys[29] ^ 0x3bf95597);
        digits[(int) xorKeys[30] ^ 0x67e5e5ec] = (char) ((int) xorKeys[31] ^ 0x5bb35603);
        digits[(int) xorKeys[32] ^ 0x36011c97] = (char) ((int) xorKeys[33] ^ 0x7208e498);
        digits[(int) xorKeys[34] ^ 0x6f394045] = (char) ((int) xorKeys[35] ^ 0x682b14e0);
        digits[(int) xorKeys[36] ^ 0x5c98fffa] = (char) ((int) xorKeys[37] ^ 0x7da9f5ed);
        digits[(int) xorKeys[38] ^ 0x74f812f6] = (char) ((int) xorKeys[39] ^ 0x2683b21e);
        char[] hexChars = new char[(bytes.length) << ((int) xorKeys[0] ^ 0x3cda87d0)];
        int i = (int) xorKeys[1] ^ 0x6241de4d;
        while (i < bytes.length) {
            // Masking with 0xff turns a signed byte into 0 to 255: byte -85 becomes 171, whose
            // high nibble 171 >>> 4 is 10 and low nibble is 11, selecting digits[10] then
            // digits[11].
            int b = bytes[i] & 0xff;
            int hexIndex = (i << ((int) xorKeys[0] ^ 0x3cda87d0));
            int high = b >>> 4;
            hexChars[hexIndex] = digits[high];
            int lowIndex = (i << ((int) xorKeys[0] ^ 0x3cda87d0)) + ((int) xorKeys[0] ^ 0x3cda87d0);
            // b & 0x0f
            int low = ((int) xorKeys[38] ^ 0x74f812f6) + b
                    - (((int) xorKeys[38] ^ 0x74f812f6) + b + ((int) xorKeys[0] ^ 0x3cda87d0) + (~b | ~((int) xorKeys[38] ^ 0x74f812f6)));
            hexChars[lowIndex] = digits[low];
            i = i
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + ((int) xorKeys[0] ^ 0x3cda87d0)
                    + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~i)
                    + (((int) xorKeys[0] ^ 0x3cda87d0) + i
                    - (((int) xorKeys[0] ^ 0x3cda87d0) + i + ((int) xorKeys[0] ^ 0x3cda87d0) + (~((int) xorKeys[0] ^ 0x3cda87d0) | ~i)));
        }
        return new String(hexChars);
    }

    /**
     * Same handling as the other int getters: the decoded default only when the key is missing.
     */
    public static int getGlobalSettingInt(Context context, String key) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), key);
        } catch (Settings.SettingNotFoundException e) {
            return (int) xorKeys[1] ^ 0x6241de4d;
        }
    }

    /**
     * Calls a static method named by reds that takes one String, declared on className. Any
     * failure, such as a missing class or method, an instance or inaccessible method, an exception
     * it throws or a non-String result, returns the reds fallback; a null result is returned as
     * null.
     */
    public static String invokeStaticStringMethod(String className, String argument) {
        try {
            Class<?> clazz = Class.forName(className);
            Class<String> stringClass = String.class;
            String methodName = reds("");
            Class<?>[] paramTypes = new Class[(int) xorKeys[0] ^ 0x3cda87d0];
            paramTypes[(int) xorKeys[1] ^ 0x6241de4d] = stringClass;
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            Object[] args = new Object[(int) xorKeys[0] ^ 0x3cda87d0];
            args[(int) xorKeys[1] ^ 0x6241de4d] = argument;
            Object result = method.invoke(null, args);
            return (String) result;
        } catch (Exception ignore) {
            return reds("");
        }
    }

    /**
     * Compares with the device's API level; an equal level counts as at least.
     */
    public static boolean isSdkAtLeast(int sdkInt) {
        return (Build.VERSION.SDK_INT >= sdkInt ? 1 : 0) != 0;
    }

    /**
     * Draws fetchCount, a decoded label, emptyCount and a second decoded label as one line in
     * 24-pixel text at (30, 50) over a noise bitmap, in a colour decoded from xorKeys[11]; for 3
     * and 0 the line reads 3, first label, 0, second label.
     */
    public static Bitmap createLabelBitmap(int fetchCount, int emptyCount) {
        Bitmap bitmap = createNoiseBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        Paint paint = new Paint();
        paint.setColor((int) xorKeys[11] ^ 0x747990d0);
        paint.setTextSize(24.0f);
        StringBuilder labelBuilder = new StringBuilder();
        labelBuilder.append(fetchCount);
        String fetchLabel = reds("");
        labelBuilder.append(fetchLabel)
                .append(emptyCount);
        String emptyLabel = reds("");
        labelBuilder.append(emptyLabel);
        String text = labelBuilder.toString();
        float x = 30.0f;
        float y = 50.0f;
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    /**
     * Drops the JSONException org.json throws for a null key or a non-finite double, leaving
     * target without that key.
     */
    public static void putJsonSafely(JSONObject target, String key, Object value) {
        try {
            target.put(key, value);
        } catch (JSONException ignore) {
        }
    }

    /**
     * False for null and for any non-zero code; true only when code is exactly 0.
     */
    public static boolean isSuccessCode(ShieldException exception) {
        boolean isSuccessful = false;
        try {
            if (exception == null) {
            } else if (exception.code == 0) {
                isSuccessful = true;
            }
        } catch (Exception ignore) {
        }
        return isSuccessful;
    }

    // Hashes the APK signing certificate; falls back to the JAR entry certificates.
    public static String getSignatureHash(String apkPath, DigestEncoder encoder) {
        String result;
        int sdkInt;
        long xorKey;
        try {
            // Reading the API level and key is wrapped so that any Throwable here returns the
            // fallback before the APK is opened.
            sdkInt = Build.VERSION.SDK_INT;
            xorKey = xorKeys[7];
        } catch (Throwable ignore) {
            return reds("");
        }
        // The signature-block path runs only at or above an API level decoded from xorKeys[7];
        // below it, or when that path finds no certificate or throws, control falls through to
        // scanning JAR entries.
        if (sdkInt >= ((int) xorKey ^ 0x71eafe23)) {
            try {
                ApkSignatureReader.SignatureInfo signatureInfo =
                        new ApkSignatureReader.ApkSignatureReaderBuilder(new File(apkPath))
                                .build()
                                .getSignatureInfo();

                Certificate certificate = null;
                // Schemes are tried in the order v1, v2, v3, v4, and only the first signer of the
                // first scheme that has signers is used; if none has any, certificate stays null.
                if (signatureInfo.hasV1Signers()) {
                    Object info = signatureInfo.getV1Signers().get((int) xorKeys[1] ^ 0x6241de4d);
                    ApkSignatureReader.SignatureInfo.SignerCertificate signerCertificate =
                            (ApkSignatureReader.SignatureInfo.SignerCertificate) info;
                    certificate = signerCertificate.getCertificate();
                } else if (signatureInfo.hasV2Signers()) {
                    Object info = signatureInfo.getV2Signers().get((int) xorKeys[1] ^ 0x6241de4d);
                    ApkSignatureReader.SignatureInfo.SignerCertificateChain chain =
                            (ApkSignatureReader.SignatureInfo.SignerCertificateChain) info;
                    certificate = chain.getCertificate();
                } else if (signatureInfo.hasV3Signers()) {
                    Object info = signatureInfo.getV3Signers().get((int) xorKeys[1] ^ 0x6241de4d);
                    ApkSignatureReader.SignatureInfo.SignerCertificateChain chain =
                            (ApkSignatureReader.SignatureInfo.SignerCertificateChain) info;
                    certificate = chain.getCertificate();
                } else if (signatureInfo.hasV4Signers()) {
                    Object info = signatureInfo.getV4Signers().get((int) xorKeys[1] ^ 0x6241de4d);
                    ApkSignatureReader.SignatureInfo.SignerCertificateSet certificateSet =
                            (ApkSignatureReader.SignatureInfo.SignerCertificateSet) info;
                    certificate = certificateSet.getCertificate();
                }

                if (certificate != null) {
                    byte[] encoded = certificate.getEncoded();
                    // The digest algorithm is named by reds; the digest is turned into hex by
                    // toHex, and its UTF-8 bytes go to encoder, whose output is returned
                    // unchanged.
                    MessageDigest digest = MessageDigest.getInstance(reds(""));
                    byte[] certificateBytes = digest.digest(encoded);
                    String hex = toHex(certificateBytes);
                    byte[] hexBytes = hex.getBytes(StandardCharsets.UTF_8);
                    result = encoder.encode(hexBytes);
                    return result;
                }
            } catch (Throwable ignore) {
            }
        }

        // try-with-resources closes the JarFile on every exit, including the returns inside the
        // loop.
        try (JarFile jarFile = new JarFile(apkPath)) {
            // One 8192-byte buffer is reused to drain every candidate entry.
            byte[] buffer = new byte[8192];
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                String entryName = jarEntry.getName();
                if (jarEntry.isDirectory()) {
                    continue;
                }
                // An entry qualifies only if its name contains all three decoded substrings;
                // directories are skipped before this test.
                if (entryName.contains(reds("")) &&
                        entryName.contains(reds("")) &&
                        entryName.contains(reds(""))) {
                    // certificates is null when the entry has none or reading failed, and the scan
                    // then moves on to the next qualifying entry.
                    Certificate[] certificates = readCertificates(jarFile, jarEntry, buffer);
                    if (certificates != null) {
                        // Only the first certificate in the array is hashed.
                        Certificate currentCertificate = certificates[(int) xorKeys[1] ^ 0x6241de4d];
                        byte[] encoded = currentCertificate.getEncoded();
                        MessageDigest digest = MessageDigest.getInstance(reds(""));
                        byte[] certificateBytes = digest.digest(encoded);
                        String hex = toHex(certificateBytes);
                        // Below the API level decoded from xorKeys[14], the hex string is encoded
                        // with a charset named by reds instead of StandardCharsets.UTF_8.
                        if (Build.VERSION.SDK_INT >= ((int) xorKeys[14] ^ 0x69aec8d6)) {
                            byte[] hexBytes = hex.getBytes(StandardCharsets.UTF_8);
                            result = encoder.encode(hexBytes);
                        } else {
                            String charsetName = reds("");
                            Charset charset = Charset.forName(charsetName);
                            byte[] hexBytes = hex.getBytes(charset);
                            result = encoder.encode(hexBytes);
                        }
                        return result;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        // Reached when neither path produced a value, including when the APK could not be opened
        // as a JAR.
        return reds("");
    }

    // The entry must be read completely before its certificates are available.
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry jarEntry, byte[] buffer) {
        // The empty-body loop drains the stream to its end and discards the bytes; any Throwable
        // while opening or reading returns null instead of certificates.
        try {
            InputStream inputStream = jarFile.getInputStream(jarEntry);
            while (inputStream.read(buffer, (int) xorKeys[1] ^ 0x6241de4d, 8192) != -1) {
            }
            inputStream.close();
            return jarEntry != null ? jarEntry.getCertificates() : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Starts the command and reads only its standard output until end of stream; it does not read
     * standard error or wait for the exit code. Any Throwable, including a failed start, returns
     * the reds fallback.
     */
    public static String runCommand(String[] command) {
        String result;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream stdout = new ProcessBuilder(command).start().getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = stdout.read(buffer)) != -1) {
                // Each chunk is decoded on its own with the platform default charset.
                String chunk = new String(buffer, 0, read);
                sb.append(chunk);
            }
            stdout.close();
            result = sb.toString();
        } catch (Throwable ignore) {
            result = reds("");
        }
        return result;
    }

    /**
     * Names each thread as namePrefix followed by a counter, and wraps every task in a
     * PriorityThread so pool workers set their priority when they start.
     */
    static final class NamedThreadFactory implements ThreadFactory {
        /**
         * A separate table: inside this class, xorKeys and reds refer to this class's own table
         * and decoder, not the outer ones.
         */
        private static long[] xorKeys = new long[6];
        private String namePrefix;
        private final AtomicInteger threadCounter;

        static {
            long[] keys = new long[6];
            xorKeys = keys;
            keys[0] = 1049505372L;
            keys[1] = 973777806L;
            keys[2] = 494314018L;
            keys[3] = 667087623L;
            keys[4] = 2530482L;
            keys[5] = 1048160004L;
        }

        public NamedThreadFactory(String namePrefix) {
            String str = reds("");
            this.namePrefix = str;
            // The counter starts at a value decoded from this class's xorKeys[0]; the prefix from
            // reds is replaced on the next line by the caller's, and a null prefix is appended as
            // the text null.
            this.threadCounter = new AtomicInteger((int) xorKeys[0] ^ 0x3e8e2e5d);
            this.namePrefix = namePrefix;
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            StringBuilder sb = new StringBuilder();
            // getAndIncrement gives each thread a distinct number even when threads are created
            // concurrently; with prefix P and start k, the first two threads are named P followed
            // by k and P followed by k + 1.
            int i = this.threadCounter.getAndIncrement();
            StringBuilder nameBuilder = sb.append(this.namePrefix).append(i);
            String name = nameBuilder.toString();
            return new PriorityThread(runnable, name);
        }

        // Decodes an obfuscated string by XOR with a 16-bit LFSR keystream.
        public static String reds(String encoded) {
            // Uses the same keystream construction as the outer reds, but its seed, tap shifts and
            // masks are decoded from this class's table.
            int seed = (int) xorKeys[1] ^ 0x3a0a0b50;
            StringBuilder sb = new StringBuilder();
            int index = (int) xorKeys[2] ^ 0x1d76a222;
            while (index < encoded.length()) {
                int feedback = seed >> ((int) xorKeys[2] ^ 0x1d76a222) ^ seed >> ((int) xorKeys[3] ^ 0x27c2f305)
                        ^ seed >> ((int) xorKeys[4] ^ 0x269cb1) ^ seed >> 5;
                seed = (char) (seed >> ((int) xorKeys[0] ^ 0x3e8e2e5d)
                        | (char) (feedback & ((int) xorKeys[0] ^ 0x3e8e2e5d)) << ((int) xorKeys[5] ^ 0x3e79a70b));
                char current = encoded.charAt(index);
                int sum = current + seed;
                int notBoth = ~current | ~seed;
                // current ^ seed
                sb.append((char) (((int) xorKeys[0] ^ 0x3e8e2e5d) + sum + notBoth - (sum - (((int) xorKeys[0] ^ 0x3e8e2e5d) + sum + notBoth))));
                index = index
                        + ((int) xorKeys[0] ^ 0x3e8e2e5d)
                        + ((int) xorKeys[0] ^ 0x3e8e2e5d)
                        + (~((int) xorKeys[0] ^ 0x3e8e2e5d) | ~index)
                        + (((int) xorKeys[0] ^ 0x3e8e2e5d) + index
                        - (((int) xorKeys[0] ^ 0x3e8e2e5d) + index + ((int) xorKeys[0] ^ 0x3e8e2e5d) + (~((int) xorKeys[0] ^ 0x3e8e2e5d) | ~index)));
            }
            return sb.toString();
        }
    }

    /**
     * Sets its own scheduling priority at the start of run, then runs the wrapped Runnable under
     * the given name.
     */
    static final class PriorityThread extends Thread {
        private static long[] xorKeys = new long[5];

        static {
            long[] keys = new long[5];
            xorKeys = keys;
            keys[0] = 608060321L;
            keys[1] = 1558530553L;
            keys[2] = 463993154L;
            keys[3] = 392187135L;
            keys[4] = 1162252598L;
        }

        public PriorityThread(Runnable runnable, String name) {
            super(runnable, name);
        }

        @Override
        public final void run() {
            // Process.setThreadPriority with one argument acts on the calling thread, so it has to
            // run here inside run; in the constructor it would change the creating thread instead.
            android.os.Process.setThreadPriority((int) xorKeys[0] ^ 0x243e43ab);
            super.run();
        }
    }

    /**
     * A fixed-size executor whose core and maximum sizes are both decoded from xorKeys[0], with an
     * unbounded LinkedBlockingQueue and threads from NamedThreadFactory.
     */
    public static final class NamedThreadPool extends ThreadPoolExecutor {
        private static long[] xorKeys = new long[6];

        static {
            long[] keys = new long[6];
            xorKeys = keys;
            keys[0] = 1556194278L;
            keys[1] = 1330078074L;
            keys[2] = 959192943L;
            keys[3] = 1102417462L;
            keys[4] = 1167148461L;
            keys[5] = 481567309L;
        }

        // The pool size is fixed; corePoolSize is not used.
        public NamedThreadPool(int corePoolSize, String name) {
            // Because core equals maximum, the keep-alive decoded from xorKeys[1], in seconds,
            // retires no threads unless allowCoreThreadTimeOut is turned on. The unbounded queue
            // means tasks beyond the pool size wait instead of being rejected.
            super((int) xorKeys[0] ^ 0x5cc1a3e7, (int) xorKeys[0] ^ 0x5cc1a3e7, xorKeys[1] ^ 0x4f476178L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue(), new NamedThreadFactory(name));
        }
    }
}
