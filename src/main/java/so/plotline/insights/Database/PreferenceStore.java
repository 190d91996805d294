/*
 * Reads and writes one private preferences file. The list is stored as a JSON array string under
 * LIST_KEY, and addStringToList rewrites that string on each call.
 */
package so.plotline.insights.Database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** The SDK's own preferences: plain strings and one list of strings (shown notification ids). */
public class PreferenceStore {
    static final String FILE = "insights_prefs";
    static final String LIST_KEY = "stringList";
    static final int LIST_MAX = 50;

    static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller reaches the same file, whatever
        // context it passes.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static List<String> getStringList(Context context) {
        List<String> list = new ArrayList<>();
        try {
            // A missing entry parses as "[]" and malformed stored text lands in the catch, so both
            // cases yield an empty list.
            JSONArray a = new JSONArray(prefs(context).getString(LIST_KEY, "[]"));
            for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Keeps the newest LIST_MAX entries. */
    public static void addStringToList(Context context, String value) {
        List<String> list = getStringList(context);
        list.add(value);
        while (list.size() > LIST_MAX) list.remove(0);
        prefs(context).edit().putString(LIST_KEY, new JSONArray(list).toString()).apply();
    }
}
