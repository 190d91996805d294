/*
 * Bridges a parameter load to a pending BaseCallTask. On success it copies values from the result
 * map into the task's inherited fields and then runs the task. On failure, or if copying throws,
 * it writes error text into the task's path and still runs the task. Tasks such as
 * AttributionRequestTask treat a non-empty path as a failure and report it to their own callback,
 * so calling the task is how both outcomes reach the caller.
 */
package com.calveria.android.attribution;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.BaseCallTask;
import com.calveria.android.logging.ErrorReporter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

final class ResultCallback implements ShieldCallback {

    private static long[] keys = new long[4];

    private AttributionManager owner;
    private BaseCallTask task;

    ResultCallback(AttributionManager owner, BaseCallTask task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast is unchecked; a null result skips every copy, but the task is still called with
        // its current settings.
        Map<String, String> data = (Map<String, String>) result;
        try {
            if (data != null) {
                ErrorReporter.getInstance().log(ResultCallback.decryptString("") + data.get(ResultCallback.decryptString("")), new Object[0]);
                task.host = data.get(ResultCallback.decryptString(""));
                task.token = data.get(ResultCallback.decryptString(""));

                // parseBoolean returns false for null or for any text other than true in any
                // letter case, so a missing flag becomes false.
                task.retryOnFailure = Boolean.parseBoolean(data.get(ResultCallback.decryptString("")));
                task.compressed = Boolean.parseBoolean(data.get(ResultCallback.decryptString("")));
                task.contentType = data.get(ResultCallback.decryptString(""));

                task.cancelled = Boolean.parseBoolean(data.get(ResultCallback.decryptString("")));
                task.running = Boolean.parseBoolean(data.get(ResultCallback.decryptString("")));

                // A missing entry makes get return null and replaceAll throw, which goes to the
                // catch branch. Otherwise the text is rewritten by a regex replacement and split,
                // and duplicate parts collapse in the set.
                task.blockedModuleNames =  new HashSet<>(Arrays.asList(data.get(ResultCallback.decryptString("")).replaceAll(ResultCallback.decryptString(""), ResultCallback.decryptString("")).split(ResultCallback.decryptString(""))));
                task.userAgent = data.get(ResultCallback.decryptString(""));
                task.referer = data.get(ResultCallback.decryptString(""));
                task.endpoint = data.get(ResultCallback.decryptString(""));
                task.secure = Boolean.parseBoolean(data.get(ResultCallback.decryptString("")));
                task.blockedKeys = new HashSet<>(Arrays.asList(data.get(ResultCallback.decryptString("")).replaceAll(ResultCallback.decryptString(""), ResultCallback.decryptString("")).split(ResultCallback.decryptString(""))));
                task.tags = new HashSet<>(Arrays.asList(data.get(ResultCallback.decryptString("")).replaceAll(ResultCallback.decryptString(""), ResultCallback.decryptString("")).split(ResultCallback.decryptString(""))));
            }

            // If the task's own call throws here, the catch below sets path and calls the task a
            // second time.
            task.call();
        } catch (Exception ex) {
            ErrorReporter.getInstance().log(ResultCallback.decryptString("") + ex.getLocalizedMessage(), new Object[0]);
            // If the exception has no message, path stays null, and a task that checks for a
            // non-empty path goes ahead with its request.
            task.path = ex.getLocalizedMessage();
            try {
                task.call();
            } catch (Exception exx) {
            }
        }
    }

    @Override
    public final void onFailure(ShieldException error) {
        try {
            ErrorReporter.getInstance().log(ResultCallback.decryptString("") + error.getLocalizedMessage(), new Object[0]);
            ResultCallback.decryptString("");
            // The code and the message are joined with a decoded separator; concatenation makes
            // the text non-empty, so the task reports a failure instead of sending.
            task.path = error.code + ResultCallback.decryptString("") + error.message;
            task.call();
        } catch (Exception ex) {
        }

    }

    // Decodes an obfuscated string constant.
    public static String decryptString(String enc) {
        StringBuilder sb = new StringBuilder();
        long step;
        int notIndex;
        for (int i = (int) keys[0] ^ 0x6f780e1b; i < enc.length(); i = i + ((int) step ^ 0xa508d49)
                + ((int) step ^ 0xa508d49) + (~((int) step ^ 0xa508d49) | notIndex) + (((int) step ^ 0xa508d49) + i
                - (((int) step ^ 0xa508d49) + i + ((int) step ^ 0xa508d49) + (~((int) step ^ 0xa508d49) | notIndex)))) {
            char c = enc.charAt(i);
            long base = keys[1];
            long offset = keys[2];
            int inverted = ~c;
            // Each output char is formed from the input char, the index i and the static keys;
            // step and notIndex are set at the end of each pass for the loop's advance.
            sb.append((char) (i % ((int) keys[3] ^ 0x3bb9fd4f) ^ ((int) base ^ 0x79fab84d) + c
                    + ((int) offset ^ 0xa508d49) + (~((int) base ^ 0x79fab84d) | inverted) - (((int) base ^ 0x79fab84d) + c
                    - (c + ((int) base ^ 0x79fab84d) + ((int) offset ^ 0xa508d49) + (~((int) base ^ 0x79fab84d) | inverted)))));
            step = keys[2];
            notIndex = ~i;
        }
        return sb.toString();
    }

    static {
        keys[0] = 1870138907L;
        keys[1] = 2046490185L;
        keys[2] = 173051208L;
        keys[3] = 1001980592L;
    }
}
