/*
 * Sends one BaseRequest over HttpURLConnection. send resolves the URL, sets timeouts, method and
 * headers, and writes a body for POST and PUT. It then hands the connection to ResponseReader,
 * whose close() reads the status and either passes the body to request.onResponse or throws. Any
 * failure reaches request.handleError, so send itself does not throw Exceptions. serverIssuer is
 * static, shared by every loader, and read and written by ResponseReader.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/** The SDK's HTTP transport: sends a BaseRequest and hands the answer or the failure back to it. */
public final class ConfigLoader {
    /**
     * COMPLETED is the only status, so the listener learns only that send has returned, not
     * whether the request succeeded.
     */
    public enum LoadStatus { COMPLETED }

    public interface LoadListener {
        void onStatus(LoadStatus status);
    }

    /** The issuer of the server certificate last recorded. */
    static String serverIssuer;

    private final ExecutorService executor;

    public ConfigLoader(ExecutorService executor) {
        this.executor = executor;
    }

    /** Sends the request on the loader's executor, then tells the listener. */
    public void load(BaseRequest request, LoadListener listener) {
        executor.execute(() -> {
            send(request);
            // Runs after send returns, both after a success and after a failure passed to
            // handleError.
            listener.onStatus(LoadStatus.COMPLETED);
        });
    }

    /** Sends the request on this thread; failures go to request.handleError. */
    public void send(BaseRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(request)).openConnection();
            // Connecting and reading each time out after 10 seconds. A timeout arrives as an
            // IOException and becomes a network error.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            BaseRequest.HttpMethod method = request.getMethod();
            connection.setRequestMethod(method.name());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() == null || header.getKey().isEmpty() || header.getValue() == null) {
                        continue; // a header with no name (or no value) cannot be sent
                    }
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream output = null;
            // HttpMethodCases maps POST to 1, PUT to 2 and GET to 3. POST and PUT write a body,
            // and GET falls to default with no output stream.
            switch (HttpMethodCases.CASES[method.ordinal()]) {
                case 1:
                case 2:
                    String type = request.getContentType();
                    // An empty or missing content type becomes application/json.
                    connection.setRequestProperty("Content-Type", type != null && !type.isEmpty() ? type : "application/json");
                    connection.setDoOutput(true);
                    output = connection.getOutputStream();
                    output.write(body(request).getBytes(StandardCharsets.UTF_8));
                    output.flush();
                    break;
                default:
                    break;
            }
            // ResponseReader's close() performs the read and dispatch, and it throws a
            // ShieldException for an HTTP error status.
            new ResponseReader(this, connection, null, output, request).close();
        } catch (ShieldException e) {
            // Errors already in the SDK's form pass through unchanged, while other failures are
            // wrapped below as network or unexpected errors.
            request.handleError(e);
        } catch (IOException e) {
            request.handleError(ShieldException.networkError(e));
        } catch (Exception e) {
            request.handleError(ShieldException.unexpectedError(e));
        }
    }

    private static String resolve(BaseRequest request) throws IOException {
        String url = request.getUrl();
        String endpoint = request.getEndpoint();
        if (endpoint == null || endpoint.isEmpty()) {
            return url;
        }
        return new URL(new URL(endpoint), url == null ? "" : url).toString();
    }

    private static String body(BaseRequest request) {
        // A non-empty raw body is sent as it is, and params are used only when it is empty.
        String raw = request.requestBody();
        if (raw != null && !raw.isEmpty()) {
            return raw;
        }
        Map<String, Object> params = request.getParams();
        // Null params send "{}". Params {"a": 1} send {"a":1}.
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    private String readAll(InputStream input) throws IOException {
        // A null stream reads as an empty string.
        if (input == null) {
            return "";
        }
        // try-with-resources closes the stream even if a read fails.
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded as UTF-8 only after all of them are read, so a character split
            // across two 8192-byte chunks stays whole.
            return out.toString("UTF-8");
        }
    }

    /**
     * Gives ResponseReader access to the private readAll.
     */
    static String readResponse(ConfigLoader loader, InputStream input) throws IOException {
        return loader.readAll(input);
    }

    /**
     * Used for error messages. If resolving fails, the request's own URL is used instead of
     * throwing.
     */
    static String resolveUrl(ConfigLoader loader, BaseRequest request) {
        try {
            return resolve(request);
        } catch (IOException e) {
            return request.getUrl();
        }
    }
}
