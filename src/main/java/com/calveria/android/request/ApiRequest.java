/*
 * Describes a GET request for the BaseRequest machinery: the endpoint, headers built from the
 * endpoint and token, a fixed two-entry parameter map and no body type. The reply string is stored
 * by onResponse or setResponse and read back through getResponse. handleError reports a failure to
 * the shared ErrorReporter and then keeps it in the public error field. The version is returned
 * exactly as setVersion left it. decrypt turns each stored literal into its text by XORing every
 * character with a constant.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.logging.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

public final class ApiRequest
extends BaseRequest {
    private String response;
    private String version;
    public ShieldException error;
    public boolean valid;
    private final String token;
    private final String endpoint;
    private final String extra;

    public ApiRequest(String endpoint, String extra, String token) {
        // The low bit of 0x6c651778 is 0 because its last hex digit, 8, is even, so valid starts
        // false. Nothing in this class sets it later.
        this.valid = (0x6c651778 & 1) != 0;
        this.token = token;
        this.endpoint = endpoint;
        this.extra = extra;
    }

    @Override
    public void onResponse(String result) {
        this.response = result;
    }

    @Override
    public String getResponse() {
        return this.response;
    }

    @Override
    public String getMessage() {
        // The decoded literal is used as a format pattern, with the token as its only argument.
        return String.format(ApiRequest.decrypt(""), new Object[]{this.token});
    }

    @Override
    public void handleError(ShieldException error) {
        try {
            // HTTP failures are logged with both the message and the response body as format
            // arguments. Other kinds pass the message itself as the format text, with no
            // arguments.
            if (error.kind == ShieldException.Kind.HTTP) {
                ErrorReporter.getInstance().error(error, ApiRequest.decrypt(""), new Object[]{error.message, error.body});
            } else {
                ErrorReporter.getInstance().error(error, error.message, new Object[0]);
            }
            // Assigned only after reporting succeeds. If the reporter throws, the catch swallows
            // the exception and error keeps its previous value.
            this.error = error;
        } catch (Exception ignored) {}
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public String getEndpoint() {
        return this.endpoint;
    }

    @Override
    public Map<String, Object> getParams() {
        // Each call builds a new map, so a caller that changes it does not affect later calls.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(ApiRequest.decrypt(""), ApiRequest.decrypt(""));
        params.put(ApiRequest.decrypt(""), true);
        return params;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return BaseRequest.buildHeaders(this.endpoint, this.token);
    }

    @Override
    public BaseRequest.HttpMethod getType() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public BaseRequest.BodyType getSubType() {
        // A null body type goes with the GET method, since there is no request body.
        return null;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    // Decodes an obfuscated string literal by XORing every character with a fixed key.
    public static String decrypt(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // XOR with 0x8B00 changes only the high byte of each char, and applying it twice
            // restores the input.
            sb.append((char)(c ^ 0x8B00));
        }
        return sb.toString();
    }
}
