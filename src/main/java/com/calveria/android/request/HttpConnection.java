/*
 * Wraps an HttpURLConnection together with its input and output streams so that try-with-resources
 * can release it. close disconnects the connection but does not close the two streams itself. The
 * constructor first records the connection's content and URL with ErrorReporter, ignores any
 * failure there, and then rejects a null connection.
 */
package com.calveria.android.request;

import com.calveria.android.logging.ErrorReporter;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

abstract class HttpConnection
implements Closeable {
    final HttpURLConnection connection;
    final InputStream input;
    final OutputStream output;

    HttpConnection(HttpURLConnection connection, InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            // If connection is null these calls throw NullPointerException, which the catch
            // absorbs, so the null check below still raises IllegalArgumentException.
            ErrorReporter.getInstance().record(connection.getContent().toString());
            ErrorReporter.getInstance().record(connection.getURL().toString());
        } catch (Exception err) {}

        if (connection == null) {
            throw new IllegalArgumentException(HttpConnection.decrypt(""));
        }
        this.connection = connection;
        this.input = inputStream;
        this.output = outputStream;
    }

    @Override
    public void close() throws IOException {
        this.connection.disconnect();
    }


    // Decodes an obfuscated string literal: each character is XORed with the next state of a 16-bit shift register.
    public static String decrypt(String str) {
        StringBuilder sb = new StringBuilder();
        char i = (char)27049;
        int j = 0;
        while (j < str.length()) {
            // Each step shifts the state right by one and feeds the XOR of bits 0, 2, 3 and 5 into
            // bit 15. The key therefore changes per character yet can be reproduced from the fixed
            // seed.
            i = (char)(i >> 1 | (((i >> 0 ^ i >> 2 ^ i >> 3 ^ i >> 5) & 1) << 15));
            char c = str.charAt(j);
            sb.append((char)(c ^ i));
            j++;
        }
        return sb.toString();
    }
}
