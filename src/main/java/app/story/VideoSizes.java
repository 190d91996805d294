/*
 * Downloads the playlist at url on the calling thread, blocking it, and collects sizes only from
 * #EXT-X-STREAM-INF lines. On a failure the error is logged, and sizes read before it are still
 * sorted and returned.
 */
package app.story;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The frame sizes an HLS stream offers: the RESOLUTION of each variant of its master playlist,
 * largest first. A media playlist (no variants) or an unreadable one gives an empty list.
 */
public class VideoSizes {
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Takes the first WIDTHxHEIGHT after RESOLUTION=, so RESOLUTION=1280x720 gives groups 1280 and
     * 720.
     */
    public static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    public static List<Size> parse(String url) {
        List<Size> sizes = new ArrayList<>();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only variant lines are read; a variant line without RESOLUTION adds nothing.
                    if (!line.startsWith("#EXT-X-STREAM-INF")) continue;
                    Matcher m = RESOLUTION.matcher(line);
                    if (m.find()) sizes.add(new Size(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
                }
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            Logger.log("Stream sizes unreadable for " + url + ": " + e);
        }
        // Comparing b with a puts the larger area first: 1920x1080 (2073600) comes before 1280x720
        // (921600). List.sort is stable, so equal areas keep their playlist order.
        sizes.sort((a, b) -> Integer.compare(b.width * b.height, a.width * a.height));
        return sizes;
    }
}
