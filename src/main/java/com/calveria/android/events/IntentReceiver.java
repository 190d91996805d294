/*
 * Calls shouldSendSignature on its listener only when the intent's action equals a string decoded
 * with a single fixed XOR key, and ignores all other broadcasts.
 */
package com.calveria.android.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class IntentReceiver extends BroadcastReceiver {
    private static long[] constants = new long[3];
    private final SignatureListener listener;

    static {
        constants[0] = 1184637831L;
        constants[1] = 971500124L;
        constants[2] = 282638963L;
    }

    public IntentReceiver(SignatureListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The action is decoded on every broadcast, and a missing action compares unequal.
        if (decodeString("").equals(intent.getAction())) {
            this.listener.shouldSendSignature();
        }

    }

    // Each character is XOR-ed with a fixed key.
    public static String decodeString(String str) {
        // The same key applies to every character, so decoding twice restores the input.
        int key = ((int) constants[1] ^ 0x39e7e56b);
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            char decoded = (char) (key ^ c);
            out.append(decoded);
        }

        return out.toString();
    }
}
