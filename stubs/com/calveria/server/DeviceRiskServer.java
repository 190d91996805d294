// Stand-in for the device-risk SDK's server (com.calveria.android), listening on loopback only.
// It keeps what it is sent (signatures, events, attributes, reports) and answers from what it holds:
//   POST /signature   body {key: Base64(JSON)}: each value is decoded and kept, with the sending device
//                     (its Authorization header); answers {key: true} per key kept
//   POST /events, /attributes   the JSON body is kept; answers the count held
//   POST /config, /attribution  the JSON body is kept as attributes; answers the counts held
//   GET  /params      answers the parameters it holds (putParam)
//   GET  /status/<d>  answers {"known": whether a signature from device d is held}
//   PUT  /report...   the request line and body are kept
// Anything else is 404.
package com.calveria.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class DeviceRiskServer implements AutoCloseable {
    public final List<String> signatures = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> attributes = Collections.synchronizedList(new ArrayList<>());
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> devices = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Object> params = Collections.synchronizedMap(new LinkedHashMap<>());
    private final HttpServer server;

    public DeviceRiskServer(int port) throws IOException {
        this(port, null);
    }

    /** Over HTTPS when an SSL context (with the server's key and certificate) is given. */
    public DeviceRiskServer(int port, SSLContext ssl) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (ssl == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port();
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        try {
            if ("POST".equals(method) && path.equals("/signature")) {
                JSONObject sent = new JSONObject(body);
                JSONObject answer = new JSONObject();
                for (Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    signatures.add(new String(Base64.getDecoder().decode(sent.getString(key)), StandardCharsets.UTF_8));
                    answer.put(key, true);
                }
                devices.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                send(exchange, 200, answer.toString());
            } else if ("POST".equals(method) && path.equals("/events")) {
                events.add(new JSONObject(body));
                send(exchange, 200, new JSONObject().put("events", events.size()).toString());
            } else if ("POST".equals(method) && (path.equals("/attributes") || path.equals("/config") || path.equals("/attribution"))) {
                attributes.add(new JSONObject(body));
                send(exchange, 200, new JSONObject().put("attributes", attributes.size()).put("events", events.size()).toString());
            } else if ("GET".equals(method) && path.equals("/params")) {
                send(exchange, 200, new JSONObject(new LinkedHashMap<>(params)).toString());
            } else if ("GET".equals(method) && path.startsWith("/status/")) {
                send(exchange, 200, new JSONObject().put("known", devices.contains(path.substring("/status/".length()))).toString());
            } else if ("PUT".equals(method) && path.startsWith("/report")) {
                reports.add(exchange.getRequestURI() + " " + body);
                send(exchange, 200, "{}");
            } else {
                send(exchange, 404, "{\"error\":\"no such resource\"}");
            }
        } catch (Exception e) {
            send(exchange, 400, JSONObject.quote(String.valueOf(e.getMessage())));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
