package com.calveria.android.encoding;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes request bodies and certificate digests for transport (Base64, no line breaks). */
public final class DigestEncoder {
    public String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
