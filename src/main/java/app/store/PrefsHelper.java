/*
 * Reads and writes string flags in one private SharedPreferences file, swallowing errors so
 * callers always get a value or a silent no-op.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PrefsHelper {

    /**
     * Falls back to defValue for a null context or key, a missing key, or any exception.
     */
    public static String getString(Context context, String key, String defValue) {

        if (context != null && key != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("PlotlineFFSharedPrefs", Context.MODE_PRIVATE);
                return prefs.getString(key, defValue);
            } catch (Exception e) {
                return defValue;
            }
        } else {
            return defValue;
        }

    }

    /**
     * Replaces the whole file: existing entries are cleared in the same edit, so keys absent from
     * map are removed and an empty map empties the file. A null map leaves the file untouched.
     * apply writes asynchronously.
     */
    public static void putAll(Context context, Map<String, String> map) {
        if (context != null && map != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("PlotlineFFSharedPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                editor.apply();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }
}
