/*
 * Runs one attribution request after its inherited settings have been filled in, for example by
 * ResultCallback before it calls the task. A non-empty inherited path marks an earlier setup
 * failure, and it is reported instead of making the request.
 */
package com.calveria.android.attribution;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.BaseCallTask;

import java.util.HashMap;

final class AttributionRequestTask extends BaseCallTask {
    private static long[] keys = new long[3];

    private AttributionManager owner;
    private ShieldCallback callback;
    private String name;
    private HashMap params;

    AttributionRequestTask(AttributionManager owner, ShieldCallback callback, String name, HashMap params) {
        this.owner = owner;
        this.callback = callback;
        this.name = name;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {
        if (null != path && path.length() > 0) {
            if (null != this.callback) {
                // The stored text is wrapped in a Throwable so the optional callback receives it
                // as an unexpected error.
                this.callback.onFailure(ShieldException.unexpectedError(new Throwable(path)));
            }
            return null;
        }
        // The inherited host, token, retry flag and content type go with this task's name and
        // params, and the owner's result is returned unchanged.
        return owner.performRequest(host, token, retryOnFailure, contentType, name, params, this.callback);
    }

    static {
        keys[0] = 506798035L;
        keys[1] = 325498604L;
        keys[2] = 1591072223L;
    }
}
