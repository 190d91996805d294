/*
 * Callback asked to build a digest from input, algorithm and encoding.
 */
package com.calveria.android.events;

public interface DigestProvider {
    String onDigestRequired(String input, String algorithm, String encoding);
}
