/*
 * Forwards one broadcast action to a SignatureListener: when the incoming intent's action equals a
 * string decoded from the constants table, it calls shouldSendSignature and ignores every other
 * action.
 */
package com.calveria.android.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActionReceiver extends BroadcastReceiver {
    private static long[] constants = new long[4];
    private final SignatureListener listener;


    static {
        constants[0] = 1638087696L;
        constants[1] = 820073437L;
        constants[2] = 1265651952L;
        constants[3] = 530282670L;
    }

    public ActionReceiver(SignatureListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action is decoded again on each broadcast, and equals returns false when the intent
        // carries no action.
        if (decodeString("").equals(intent.getAction())) {
            this.listener.shouldSendSignature();
        }

    }

    // Each character is XOR-ed with a fixed key and with its index.
    public static String decodeString(String str) {
        int key = ((int) constants[1] ^ 0x30e162c2);
        // The period sets how often the index term repeats across the string.
        int period = ((int) constants[3] ^ 0x1f9b8751);
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Mixing in the index makes the same character decode differently at different
            // positions, and a period of zero would throw ArithmeticException.
            char decoded = (char) (i % period ^ (key ^ c));
            out.append(decoded);
        }

        return out.toString();
    }
}
