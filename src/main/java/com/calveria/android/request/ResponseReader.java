/*
 * Finishes a request that ConfigLoader has sent, inside close(). It first compares or records the
 * server certificate's issuer in ConfigLoader.serverIssuer, depending on which marker interface
 * the request implements. It then reads the status: 300 or above throws an HTTP error carrying the
 * body, and below 300 passes the body to request.onResponse. The connection and output stream are
 * closed whatever happens.
 */
package com.calveria.android.request;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

final class ResponseReader
extends HttpConnection {
    private BaseRequest request;
    private ConfigLoader loader;

    ResponseReader(ConfigLoader configLoader, HttpURLConnection connection, InputStream inputStream, OutputStream outputStream, BaseRequest baseRequest) throws IOException {
        super(connection, inputStream, outputStream);
        this.loader = configLoader;
        this.request = baseRequest;
    }

    @Override
    public void close() throws IOException {
        // With no connection there is nothing to read, so the request gets neither onResponse nor
        // an error.
        if (this.connection == null) {
            return;
        }
        // Remembers the issuer of the server certificate; a changed issuer on a checked request re-sends the device signature.
        if (this.request instanceof IssuerCheckedRequest) {
            try {
                // A check runs only once an issuer has been recorded. Until then a checked request
                // compares nothing.
                if (ConfigLoader.serverIssuer != null && ConfigLoader.serverIssuer.length() > 0) {
                    Certificate[] certs = ((HttpsURLConnection)this.connection).getServerCertificates();
                    if (certs != null && certs.length > 0) {
                        // Only the first certificate in the server's chain is read.
                        X509Certificate current = (X509Certificate)certs[0];
                        if (current.getIssuerX500Principal() != null) {
                            String issuer = current.getIssuerX500Principal().toString();
                            // An issuer that differs from the recorded one is stored before the
                            // signature is sent, so the same change triggers one send.
                            if (issuer.length() > 0 && !Objects.equals(ConfigLoader.serverIssuer, issuer)) {
                                ConfigLoader.serverIssuer = issuer;
                                Shield.getInstance().sendDeviceSignature(ResponseReader.decrypt(""));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}
        } else if (this.request instanceof IssuerRecordingRequest && this.connection instanceof HttpsURLConnection) {
            // Recording overwrites any earlier issuer, but an empty issuer is never stored.
            Certificate[] certs = ((HttpsURLConnection)this.connection).getServerCertificates();
            if (certs != null && certs.length > 0) {
                X509Certificate current = (X509Certificate)certs[0];
                if (current.getIssuerX500Principal() != null) {
                    String issuer = current.getIssuerX500Principal().toString();
                    if (issuer.length() > 0) {
                        ConfigLoader.serverIssuer = issuer;
                    }
                }
            }
        }
        try {
            int code = this.connection.getResponseCode();
            // Redirects and client or server errors alike, such as 302, 404 or 500, are treated as
            // failures.
            if (code >= 300) {
                String body;
                try {
                    // The body is read from the normal stream first, and the error stream is read
                    // when that stream throws.
                    body = ConfigLoader.readResponse(this.loader, this.connection.getInputStream());
                } catch (IOException err) {
                    body = ConfigLoader.readResponse(this.loader, this.connection.getErrorStream());
                }
                // The error carries the resolved URL, the status code, a message built from the
                // code and the status text, and the body.
                throw ShieldException.httpError(ConfigLoader.resolveUrl(this.loader, this.request), code, code + ResponseReader.decrypt("") + this.connection.getResponseMessage(), body);
            }
            try {
                String response = ConfigLoader.readResponse(this.loader, this.connection.getInputStream());
                this.request.onResponse(response);
            } catch (IOException err) {
                throw ShieldException.networkError(err);
            } catch (Exception err) {
                // An exception thrown inside request.onResponse is also wrapped and ends in
                // handleError.
                throw ShieldException.unexpectedError(err);
            }
        } finally {
            // Runs after both success and failure, closing the connection first and then the
            // output stream, which exists only for POST and PUT.
            super.close();
            if (this.output != null) this.output.close();
        }

    }


    // Decodes an obfuscated string literal by XORing every character with a fixed key.
    public static String decrypt(String str) {
        // Each character is XORed with the same 16-bit constant, so the output has the input's
        // length, and applying the method twice returns the input.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            sb.append((char)(c ^ 0x437C));
            i++;
        }
        return sb.toString();
    }
}
