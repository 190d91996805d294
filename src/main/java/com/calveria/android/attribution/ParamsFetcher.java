/*
 * Loads remote parameters through a ConfigLoader and turns the AuthRequest's response into a
 * two-entry map for the caller. loadParams starts the load. When the loader reports COMPLETED,
 * handleResult reads the error or response left on the shared AuthRequest, so it relies on the
 * loader filling that request before it signals. Outside debug mode the JSON text and the interval
 * are also written to SharedPreferences, which clear wipes entirely.
 */
package com.calveria.android.attribution;

import android.content.SharedPreferences;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.request.AuthRequest;
import com.calveria.android.request.ConfigLoader;

import java.util.HashMap;
import java.util.Map;

public final class ParamsFetcher implements ParamsLoader {
   private static long[] keys = new long[6];


    private final AuthRequest request;
    private final ConfigLoader loader;
    private final SharedPreferences prefs;
    /**
     * Fixed at construction; it picks which pair of preference keys is used and turns off
     * persisting when true.
     */
    private boolean debugMode;

    public ParamsFetcher(AuthRequest request, ConfigLoader configLoader, SharedPreferences prefs, boolean debugMode) {
        this.request = request;
        this.loader = configLoader;
        this.prefs = prefs;
        this.debugMode = debugMode;
    }



    @Override
    public final void loadParams(ShieldCallback<Map<String, String>> callback) {
        loader.load(
                request,
                result -> handleResult(callback, result)
        );
    }

    @Override
    public final void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * For any status other than COMPLETED the callback is not invoked at all.
     */
    private void handleResult(ShieldCallback callback, ConfigLoader.LoadStatus result) {
        try {
            if (result == ConfigLoader.LoadStatus.COMPLETED) {
                ShieldException error = request.error;
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    String key = debugMode ?  ParamsFetcher.decryptString("") : ParamsFetcher.decryptString("");
                    String name = debugMode ? ParamsFetcher.decryptString("") : ParamsFetcher.decryptString("");
                    // getString throws when the key is absent, which reaches the catch as an
                    // unexpected error; the interval uses optInt and falls back to 1.
                    String json = request.response.getString(ParamsFetcher.decryptString(""));
                    int reInterval = request.response.optInt(ParamsFetcher.decryptString(""), 1);
                    if (!debugMode) {
                        // Two separate edits, each applied asynchronously; the interval is stored
                        // as text, so a value of 1 is saved as "1".
                        prefs.edit().putString(key, json).apply();
                        prefs.edit().putString(name, String.valueOf(reInterval)).apply();
                    }
                    // The caller gets both values under their own keys whether or not they were
                    // persisted.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(ParamsFetcher.decryptString(""), json);
                    map.put(ParamsFetcher.decryptString(""), String.valueOf(reInterval));
                    callback.onSuccess(map);
                }
            }
        } catch (Exception e) {
            // An exception thrown from the caller's onSuccess also lands here, so onFailure can
            // follow onSuccess.
            callback.onFailure(ShieldException.unexpectedError(e));
        }
    }


    // Decodes an obfuscated string constant.
    public static String decryptString(String enc) {
        int key = (int) keys[2] ^ 0x36f5701c;
        StringBuilder sb = new StringBuilder();
        long step;
        int notIndex;
        for (int i = (int) keys[0] ^ 0x42806457; i < enc.length(); i = i + ((int) step ^ 0x18e8d819)
                + ((int) step ^ 0x18e8d819) + (~((int) step ^ 0x18e8d819) | notIndex) + (((int) step ^ 0x18e8d819) + i
                - (((int) step ^ 0x18e8d819) + i + ((int) step ^ 0x18e8d819) + (~((int) step ^ 0x18e8d819) | notIndex)))) {
            // The running key is shifted right each pass, and bits from several shifted copies are
            // XORed and fed back in by an amount taken from the keys; the char cast keeps it to 16
            // bits before it is combined with the input char.
            int feedback = key >> ((int) keys[0] ^ 0x42806457) ^ key >> ((int) keys[3] ^ 0x37afdff0) ^ key >> ((int) keys[4] ^ 0x239ae3ce)
                    ^ key >> 5;
            long shift = keys[1];
            key = (char) (key >> ((int) shift ^ 0x18e8d819)
                    | (char) (feedback & ((int) shift ^ 0x18e8d819)) << ((int) keys[5] ^ 0x7de627f8));
            char cc = enc.charAt(i);
            int c = cc + key;
            long addend = keys[1];
            int notBoth = ~cc | ~key;
            sb.append((char) (((int) addend ^ 0x18e8d819) + c + notBoth - (c - (((int) addend ^ 0x18e8d819) + c + notBoth))));
            step = keys[1];
            notIndex = ~i;
        }
        return sb.toString();
    }



    static {
        keys[0] = 1115710551L;
        keys[1] = 417912856L;
        keys[2] = 922029600L;
        keys[3] = 934273010L;
        keys[4] = 597353421L;
        keys[5] = 2112235511L;
    }
}
