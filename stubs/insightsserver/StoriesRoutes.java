// Stand-in for the engagement SDK's server, part used by surveys, stories, embedded widgets and
// the element picker: the routes are mounted on the loopback server (registerOn). It keeps what
// it is sent and answers from what it holds.
package insightsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StoriesRoutes {
    /** Stories by id, widgets by element id: what the server holds. */
    public final Map<String, JSONObject> stories = new LinkedHashMap<>();
    public final Map<String, JSONObject> widgets = new LinkedHashMap<>();
    public JSONObject lottieSettings = new JSONObject();
    /** What the server was sent. */
    public final List<JSONObject> steps = new ArrayList<>();
    public final List<JSONObject> elementUploads = new ArrayList<>();
    public final List<JSONObject> storyEvents = new ArrayList<>();

    public void registerOn(HttpServer server) {
        server.createContext("/stories", route(ex -> {
            JSONArray ids = body(ex).optJSONArray("storyIds");
            JSONArray found = new JSONArray();
            synchronized (this) {
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject story = stories.get(ids.optString(i));
                    if (story != null) found.put(story);
                }
            }
            reply(ex, ok(new JSONObject().put("stories", found).put("lottieSettings", lottieSettings)));
        }));
        server.createContext("/stories/event", route(ex -> keep(ex, storyEvents)));
        server.createContext("/study/step", route(ex -> {
            JSONObject step = body(ex);
            int count;
            synchronized (this) {
                steps.add(step);
                count = (int) steps.stream().filter(s -> s.optString("studyId").equals(step.optString("studyId"))).count();
            }
            reply(ex, ok(new JSONObject().put("stepsAnswered", count)));
        }));
        server.createContext("/elements", route(ex -> {
            JSONObject upload = body(ex);
            synchronized (this) {
                elementUploads.add(upload);
            }
            reply(ex, ok(new JSONObject().put("elements", upload.optJSONArray("elements") == null ? 0
                    : upload.optJSONArray("elements").length())));
        }));
        server.createContext("/widget", route(ex -> {
            JSONObject widget;
            synchronized (this) {
                widget = widgets.get(body(ex).optString("elementId"));
            }
            reply(ex, ok(widget));
        }));
        server.createContext("/img/", route(ex -> {
            byte[] png = png(ex.getRequestURI().getPath());
            ex.getResponseHeaders().add("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        }));
    }

    /** Keeps an event and answers how many of its kind the server holds. */
    void keep(HttpExchange ex, List<JSONObject> into) throws Exception {
        JSONObject event = body(ex);
        int count;
        synchronized (this) {
            into.add(event);
            count = (int) into.stream().filter(e -> e.optString("event").equals(event.optString("event"))).count();
        }
        reply(ex, ok(new JSONObject().put("count", count)));
    }

    interface Route {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Runs a route; a request it cannot read gets 400. */
    static com.sun.net.httpserver.HttpHandler route(Route r) {
        return ex -> {
            try {
                r.handle(ex);
            } catch (Exception e) {
                ex.sendResponseHeaders(400, -1);
                ex.close();
            }
        };
    }

    static JSONObject ok(Object data) throws org.json.JSONException {
        return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data);
    }

    static JSONObject body(HttpExchange ex) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(b);
        }
        String s = b.toString(StandardCharsets.UTF_8);
        return s.isEmpty() ? new JSONObject() : new JSONObject(s);
    }

    static void reply(HttpExchange ex, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 16x16 PNG of one colour, taken from the path's hash, so each image name has its own. */
    static byte[] png(String path) throws IOException {
        int rgb = path.hashCode() & 0xFFFFFF;
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
