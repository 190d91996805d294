/*
 * Single callback that the shown broadcast receivers call when their matching action arrives.
 */
package com.calveria.android.events;

public interface SignatureListener {
    void shouldSendSignature();
}
