/*
 * Carries one tracking request until its inherited settings are in place. call reports any failure
 * text stored in the inherited path to the optional callback. Otherwise it forwards the inherited
 * host, token, retry flag and content type, together with this task's name and params, to the
 * owner's performRequest and returns its result.
 */
package com.calveria.android.attribution;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.BaseCallTask;

import java.util.HashMap;

final class TrackRequestTask extends BaseCallTask {
    private static long[] keys = new long[6];

    private AttributionManager owner;
    private ShieldCallback callback;
    private String name;
    private HashMap params;

    TrackRequestTask(AttributionManager owner, ShieldCallback callback, String name, HashMap params) {
        this.owner = owner;
        this.callback = callback;
        this.name = name;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {
        // Both null and an empty string count as no failure.
        if (null != path && path.length() > 0) {
            if (null != this.callback) {
                this.callback.onFailure(ShieldException.unexpectedError(new Throwable(path)));
            }
            // Returning here means performRequest is never reached, so no request is sent for this
            // task.
            return null;
        }
        return owner.performRequest(host, token, retryOnFailure, contentType, name, params, this.callback);
    }

    static {
        keys[0] = 699971881L;
        keys[1] = 801679935L;
        keys[2] = 1997086943L;
        keys[3] = 1706187842L;
        keys[4] = 1348347738L;
        keys[5] = 1704123199L;
    }
}
