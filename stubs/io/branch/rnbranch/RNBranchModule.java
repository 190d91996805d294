// Stand-in for Branch's React Native module (the deep-link service is not rebuilt): it records
// the metadata, the instance and the sessions it is asked for.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RNBranchModule {
    public static final Map<String, String> requestMetadata = new LinkedHashMap<>();
    /** Each session start: the link it was given ("reinit" for a re-initialisation). */
    public static final List<String> sessions = new ArrayList<>();
    private static Context autoInstance;

    public static void setRequestMetadata(String key, String value) {
        requestMetadata.put(key, value);
        Log.i("Branch", "metadata " + key + "=" + value);
    }

    public static void getAutoInstance(Context context) {
        autoInstance = context.getApplicationContext();
        Log.i("Branch", "auto instance");
    }

    public static boolean hasAutoInstance() {
        return autoInstance != null;
    }

    public static void initSession(Uri uri, Activity activity) {
        sessions.add(String.valueOf(uri));
        Log.i("Branch", "initSession " + uri);
    }

    public static void reInitSession(Activity activity) {
        sessions.add("reinit");
        Log.i("Branch", "reInitSession");
    }
}
