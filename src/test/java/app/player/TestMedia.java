/*
 * Serves test media over HTTP on a loopback port chosen by the system. The constructor builds each
 * file in memory, keyed by request path, and then starts the server. `url()` builds an address for
 * a path, and `hits()` reports how many requests each path received. `node()` supplies layout JSON
 * with all the keys a layout node needs, so tests change only the fields they care about.
 */
package app.player;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Loopback server for the test media: audio clips, an HLS playlist pair, an image, a font, a Lottie. */
public final class TestMedia {
    final HttpServer server;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Counts are kept per requested path, including paths that have no file.
     */
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    public TestMedia() throws IOException {
        files.put("/clip.wav", wav(2));
        files.put("/sound.wav", wav(1));
        files.put("/hls/master.m3u8", text("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=64000,RESOLUTION=320x180\nmedia.m3u8\n"));
        files.put("/clip.mp3", mp3(2));
        files.put("/hls/media.m3u8", text("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nseg0.mp3\n#EXTINF:2.0,\nseg1.mp3\n#EXT-X-ENDLIST\n"));
        files.put("/hls/seg0.mp3", mp3(2));
        files.put("/hls/seg1.mp3", mp3(2));
        files.put("/img.png", png());
        files.put("/anim.json", text("{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":10,\"h\":10,\"nm\":\"a\",\"ddd\":0,\"assets\":[],\"layers\":[]}"));
        String font = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
        // Reads a system TrueType font when one is installed, and otherwise serves a single zero
        // byte.
        files.put("/font.ttf", Files.exists(Paths.get(font)) ? Files.readAllBytes(Paths.get(font)) : new byte[]{0});
        // Port 0 lets the system pick a free port, which `url()` reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = files.get(path);
            // A missing file gets 404 with length -1, meaning no body.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
            ex.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        // A path that was never requested reports 0.
        return n == null ? 0 : n.get();
    }

    public void stop() {
        server.stop(0);
    }

    /** One layout node with every key AdData requires. */
    public static org.json.JSONObject node(String type, String value) throws org.json.JSONException {
        // Every field is a neutral default (zero sizes, START/TOP, no children, corner radius 0);
        // callers override what they test, such as width, height or margin.
        return new org.json.JSONObject().put("layoutType", type).put("value", value).put("offsetX", 0).put("offsetY", 0)
                .put("margin", new org.json.JSONArray("[0,0,0,0]")).put("padding", new org.json.JSONArray("[0,0,0,0]"))
                .put("width", 0).put("height", 0).put("alignX", "START").put("alignY", "TOP").put("layoutDirection", "VERTICAL")
                .put("layoutWeight", 0).put("layouts", new org.json.JSONArray()).put("styles", new org.json.JSONObject().put("cornerRadius", 0));
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Silent 8 kHz 8-bit mono PCM. */
    static byte[] wav(int seconds) {
        // One byte per sample at 8000 Hz, so one second gives n = 8000 sample bytes and a RIFF
        // size of 36 + 8000 = 8036.
        int n = 8000 * seconds;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes("RIFF".getBytes());
        le(b, 36 + n, 4);
        b.writeBytes("WAVEfmt ".getBytes());
        // The fmt chunk: size 16, PCM format 1, one channel, 8000 Hz, 8000 bytes per second, block
        // align 1, 8 bits per sample.
        le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, 8000, 4); le(b, 8000, 4); le(b, 1, 2); le(b, 8, 2);
        b.writeBytes("data".getBytes());
        le(b, n, 4);
        // 128 is the midpoint of unsigned 8-bit PCM, so every sample is silence.
        for (int i = 0; i < n; i++) b.write(128);
        return b.toByteArray();
    }

    static void le(ByteArrayOutputStream b, int v, int bytes) {
        // Writes the lowest byte first; for example 8036 over 4 bytes becomes 0x64, 0x1F, 0, 0.
        for (int i = 0; i < bytes; i++) b.write((v >> (8 * i)) & 0xff);
    }

    /**
     * Silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). No decoder for it exists on the
     * JVM, so the player runs on its own clock, which the test's looper time moves.
     */
    static byte[] mp3(int seconds) {
        // Each frame holds 1152 samples, and integer division drops the partial frame. Two seconds
        // give 88200 / 1152 = 76 frames.
        int frames = seconds * 44100 / 1152;
        // Each frame takes 417 bytes; only its four-byte header is set, and the rest stay zero.
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** 1x1 PNG. */
    static byte[] png() {
        return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    }
}
