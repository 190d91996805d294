/*
 * Hashes bytes with SHA-256 into a 64-character lower-case hex string. On failure it reports the
 * error under the caller's tag and returns an empty string.
 */
package com.calveria.android.hashing;

import com.calveria.android.logging.ErrorReporter;

import java.security.MessageDigest;

/** SHA-256 of the given bytes as lower-case hex; "" when hashing fails. */
public final class Hasher {
    public static String hash(byte[] data, String tag) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                // %02x keeps leading zeros and prints a byte unsigned, so 0x0a gives "0a" and -1
                // gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            ErrorReporter.forTag(tag).report(e);
            return "";
        }
    }
}
