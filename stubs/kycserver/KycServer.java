// Stand-in for the KYC SDK's server, on loopback only. It serves the documents it holds (workflow,
// countries, remote, text and UI configs, web SDK), each with the SHA-256 of the body it was given,
// keeps every request it is sent, and computes the answers of start transaction, liveness, face
// match and speech-to-text match from what it was sent. A path can be set to answer late (a slow
// network).
package kycserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Each request, whatever its method, is added to received before any answerLate delay is slept on
 * its handling thread, so a late path already shows in received() while its answer is still
 * pending. GET answers from documents and puts the stored digest in X-Content-Sha256;
 * alterOnTheWay swaps the body but keeps that digest, so header and body then disagree, and it
 * needs an earlier put for the same path. Any other method reaches the four computed answers, each
 * wrapped as status success with a result object, and an unknown path gets a 404 failure body.
 * Liveness says yes when the first file part is non-empty; face match needs exactly two identical
 * file parts; speech match compares the two texts after lowercasing and reducing them to letters,
 * digits and single spaces.
 */
public final class KycServer {
    public static final String DIGEST_HEADER = "X-Content-Sha256";

    public static final class Received {
        public final String method;
        public final String path;
        public final String contentType;
        public final byte[] body;

        Received(String method, String path, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    private static final class Held {
        final byte[] body;
        final String digest;

        Held(byte[] body, String digest) {
            this.body = body;
            this.digest = digest;
        }
    }

    private final Map<String, Held> documents = new ConcurrentHashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts on a free port (tests then name it in the manifest's meta-data). */
    public KycServer start() throws IOException {
        return start(0);
    }

    /** Starts on [port], e.g. the one the manifest's co.belrabex.hyperkyc.BASE_URL names. */
    public KycServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // Each request on its own thread, so a slow answer holds up no other.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kyc-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Holds a document served on GET at this path. */
    public void put(String path, String body) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        documents.put(path, new Held(bytes, sha256(bytes)));
    }

    /** Answers requests for this path only after [millis] (a slow network). */
    public void answerLate(String path, long millis) {
        delays.put(path, millis);
    }

    /** Changes a held body on its way out, keeping the digest of the body it was given. */
    public void alterOnTheWay(String path, String body) {
        Held held = documents.get(path);
        documents.put(path, new Held(body.getBytes(StandardCharsets.UTF_8), held.digest));
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public List<Received> received(String path) {
        List<Received> out = new ArrayList<>();
        for (Received r : received()) if (r.path.equals(path)) out.add(r);
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        received.add(new Received(ex.getRequestMethod(), path, contentType, body));
        Long delay = delays.get(path);
        if (delay != null) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if ("GET".equals(ex.getRequestMethod())) {
            Held held = documents.get(path);
            if (held == null) {
                send(ex, 404, "{\"status\":\"failure\",\"error\":\"not found\"}");
                return;
            }
            ex.getResponseHeaders().add(DIGEST_HEADER, held.digest);
            send(ex, 200, held.body);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        JsonObject result = new JsonObject();
        switch (path) {
            case "/v1/startTransaction": {
                JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String id = req.has("transactionId") ? req.get("transactionId").getAsString() : UUID.randomUUID().toString();
                result.addProperty("transactionId", id);
                break;
            }
            case "/v1/liveness": {
                List<byte[]> images = fileParts(contentType, body);
                result.addProperty("live", !images.isEmpty() && images.get(0).length > 0 ? "yes" : "no");
                break;
            }
            case "/v1/faceMatch": {
                List<byte[]> images = fileParts(contentType, body);
                boolean match = images.size() == 2 && Arrays.equals(images.get(0), images.get(1));
                result.addProperty("match", match ? "yes" : "no");
                break;
            }
            case "/v1/speechToTextMatch": {
                JsonObject req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String said = normalise(req.get("transcript").getAsString());
                String asked = normalise(req.get("statement").getAsString());
                result.addProperty("match", said.equals(asked) ? "yes" : "no");
                break;
            }
            default:
                send(ex, 404, "{\"status\":\"failure\",\"error\":\"not found\"}");
                return;
        }
        answer.add("result", result);
        send(ex, 200, answer.toString());
    }

    private static String normalise(String s) {
        return s.toLowerCase().replaceAll("[^a-z0-9 ]", "").replaceAll("\\s+", " ").trim();
    }

    /** The contents of the multipart parts that carry a file name. */
    private static List<byte[]> fileParts(String contentType, byte[] body) {
        List<byte[]> out = new ArrayList<>();
        if (contentType == null || !contentType.contains("boundary=")) return out;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("filename=")) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            out.add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/json");
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static String sha256(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
