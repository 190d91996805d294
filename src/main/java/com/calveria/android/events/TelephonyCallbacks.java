/*
 * Casts any object to TelephonyCallback, throwing ClassCastException when it is not one.
 */
package com.calveria.android.events;

import android.telephony.TelephonyCallback;

public final class TelephonyCallbacks {
    public static TelephonyCallback asTelephonyCallback(Object callback) {
        return ((TelephonyCallback) callback);
    }
}
