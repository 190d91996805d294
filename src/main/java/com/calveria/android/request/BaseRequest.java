package com.calveria.android.request;

import com.calveria.android.ShieldException;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that ConfigLoader sends. The request classes name their parts in three ways
 * (getMethod/getType/requestMethod, parseResponse/onResponse, handleError/onError, ...);
 * each name falls back to the next, so the transport reads one set and every form is heard.
 */
public abstract class BaseRequest {
    public enum HttpMethod {
        GET, POST, PUT;

        public static HttpMethod[] allValues() {
            return values();
        }
    }

    public enum BodyType { JSON }

    public static HashMap<String, String> buildHeaders(String endpoint, String token) {
        HashMap<String, String> headers = new HashMap<>();
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", token);
        }
        return headers;
    }

    public static Map<String, String> createHeaders(String endpoint, String clientId) {
        return buildHeaders(endpoint, clientId);
    }

    /** The URL to call; a relative one is taken against getEndpoint(). */
    public String getUrl() {
        return getEndpoint() + getMessage();
    }

    public String getEndpoint() { return endpoint(); }

    public String endpoint() { return null; }

    /** The path after the endpoint. */
    public String getMessage() { return requestPath(); }

    public String requestPath() { return ""; }

    public HttpMethod getMethod() { return getType(); }

    public HttpMethod getType() { return requestMethod(); }

    public HttpMethod requestMethod() { return HttpMethod.GET; }

    public BodyType getBodyType() { return getSubType(); }

    public BodyType getSubType() { return bodyType(); }

    public BodyType bodyType() { return null; }

    public HashMap<String, String> getHeaders() { return requestHeaders(); }

    public HashMap<String, String> requestHeaders() { return new HashMap<>(); }

    public String getContentType() { return null; }

    public Map<String, Object> getParams() { return requestParams(); }

    public Map<String, Object> requestParams() { return null; }

    /** A raw body; when empty, the params go as a JSON object. */
    public String requestBody() { return ""; }

    public String getVersion() { return null; }

    public String getResponse() { return null; }

    /** The transport hands the answer here. */
    public void onResponse(String response) { parseResponse(response); }

    public void parseResponse(String response) {}

    public void handleError(ShieldException error) { onError(error); }

    public void onError(ShieldException error) {}
}
