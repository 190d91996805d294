/*
 * Builds a POST request with a JSON body whose parameter map holds a single entry written by
 * setParams. setParams turns the supplied info into a JSON object of strings, optionally encodes
 * it through the DigestEncoder, and stores it under a fixed key. Headers start with one fixed
 * entry, can gain more through addHeaders, and are merged with BaseRequest.buildHeaders on every
 * getHeaders call. onResponse parses the reply and sets valid from one boolean field, while parse
 * and reported failures land in the public error field. setEncrypted affects only setParams calls
 * made after it.
 */
package com.calveria.android.request;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.encoding.DigestEncoder;
import com.calveria.android.internal.InternalLogger;
import com.calveria.android.logging.ErrorReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRequest
extends BaseRequest implements IssuerRecordingRequest {
    private final DigestEncoder encryptor;
    private final InternalLogger logger;
    private final HashMap<String, Object> params;
    private final String endpoint;
    private final String clientId;
    private final String token;
    private final HashMap<String, String> headers;
    public boolean valid;
    public String response;
    /**
     * Defaults to true, so setParams encodes through encryptor unless setEncrypted(false) ran
     * first.
     */
    private boolean encrypted;
    private String version;
    public ShieldException error;

    public JsonRequest(String endpoint, String clientId, InternalLogger logger, DigestEncoder encryptor, String token, String clientId2) {
        this.params = new HashMap<>();

        this.valid = false;
        this.encrypted = true;
        this.headers = new HashMap<>();
        this.endpoint = endpoint;
        this.logger = logger;
        this.encryptor = encryptor;
        this.clientId = clientId;
        this.token = token;
        // Seeds the header map. Entries from buildHeaders added later in getHeaders replace this
        // one if they share its key.
        this.headers.put(JsonRequest.decrypt(""), JsonRequest.decrypt(""));
    }

    @Override
    public String getResponse() {
        return this.response;
    }

    @Override
    public String getMessage() {
        return JsonRequest.decrypt("");
    }

    @Override
    public void handleError(ShieldException error) {
        try {
            if (error.kind == ShieldException.Kind.HTTP) {
                this.logger.error(error, JsonRequest.decrypt(""), new Object[]{error.message, error.body});
            } else {
                this.logger.error(error, error.message, new Object[0]);
            }
            this.error = error;
        } catch (Exception ignored) {}
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public void onResponse(String result) {
        try {
            InternalLogger.forLevel(Shield.LOG_LEVEL).log(result, new Object[0]);
            // Cleared before parsing so that a success after an earlier failure leaves no stale
            // error. The catch sets it again if parsing fails.
            this.error = null;
            ErrorReporter.getInstance().log(JsonRequest.decrypt("") + result, new Object[0]);
            // getBoolean throws JSONException when the key is missing or its value cannot be read
            // as a boolean. In that case valid keeps its previous value.
            this.valid = new JSONObject(result).getBoolean(JsonRequest.decrypt(""));
        } catch (JSONException e) {
            this.error = ShieldException.unexpectedError(e);
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public String getEndpoint() {
        return this.endpoint;
    }

    @Override
    public Map<String, Object> getParams() {
        // Returns the live map, so a later setParams call also changes what an earlier caller
        // holds.
        return this.params;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // putAll writes into the same map on every call. Values from buildHeaders therefore
        // override same-keyed entries from the constructor or addHeaders, and repeated calls do
        // not grow the map.
        this.headers.putAll(BaseRequest.buildHeaders(this.endpoint, this.token));
        return this.headers;
    }

    @Override
    public BaseRequest.HttpMethod getType() {
        return BaseRequest.HttpMethod.POST;
    }

    @Override
    public BaseRequest.BodyType getSubType() {
        return BaseRequest.BodyType.JSON;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void setParams(Map<String, Object> info) {
        // Starts with a fallback literal so that the params map still gets its entry if building
        // or encoding fails.
        String output = JsonRequest.decrypt("");
        try {
            JSONObject jsonInfo = new JSONObject();
            for (Map.Entry<String, Object> entry : info.entrySet()) {
                if (entry.getValue() != null) {
                    // Non-null values are stored as their toString text, so numbers and booleans
                    // reach the JSON as strings. For example, n=5 becomes "n":"5", while null
                    // values become JSON null.
                    jsonInfo.put(entry.getKey(), entry.getValue().toString());
                    continue;
                }
                jsonInfo.put(entry.getKey(), JSONObject.NULL);
            }

            String jsonData = jsonInfo.toString();

            // The DigestEncoder output replaces the plain JSON only while encrypted is true.
            output = this.encrypted ? this.encryptor.encode(jsonData)  : jsonData;
        } catch (Exception e) {
            this.logger.error(e, JsonRequest.decrypt(""), new Object[0]);
        }
        // Clearing first means each call replaces the single entry rather than adding a second
        // one.
        this.params.clear();
        this.params.put(JsonRequest.decrypt(""), output);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void addHeaders(HashMap<String, String> extra) {
        // Extra headers go into the same map that getHeaders returns. On a key clash the
        // buildHeaders value wins because it is merged later.
        this.headers.putAll(extra);
    }


    // Decodes an obfuscated string literal: each character is XORed with the next state of a 16-bit shift register.
    public static String decrypt(String str) {
        int j = 0xE435;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            // Uses the same shift-register step as HttpConnection but with the seed 0xE435. The
            // char cast keeps j within 16 bits.
            j = (char)(j >> 1 | (((j >> 0 ^ j >> 2 ^ j >> 3 ^ j >> 5) & 1) << 15));
            char c = str.charAt(i);
            sb.append((char)(c ^ j));
            i++;
        }
        return sb.toString();
    }
}
