// Stand-in for media3-exoplayer-hls's HlsMediaSource (the registry does not serve that AAR):
// reads an HLS playlist through the given data source factory (a master playlist's first variant,
// then its media playlist) and plays the media segments in order as progressive media through the
// same factory, so they pass through the cache too.
package androidx.media3.exoplayer.hls;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class HlsMediaSource {
    private HlsMediaSource() {
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        public boolean allowChunklessPreparation;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            Uri uri = mediaItem.localConfiguration.uri;
            List<Uri> segments = new ArrayList<>();
            List<Long> durationsMs = new ArrayList<>();
            try {
                readPlaylist(uri, segments, durationsMs, 0);
            } catch (IOException e) {
                throw new IllegalStateException("HLS playlist unreadable: " + uri, e);
            }
            ProgressiveMediaSource.Factory progressive = new ProgressiveMediaSource.Factory(dataSourceFactory);
            ConcatenatingMediaSource2.Builder builder = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
            for (int i = 0; i < segments.size(); i++) {
                builder.add(progressive.createMediaSource(MediaItem.fromUri(segments.get(i))), durationsMs.get(i));
            }
            return builder.build();
        }

        private void readPlaylist(Uri uri, List<Uri> segments, List<Long> durationsMs, int depth) throws IOException {
            List<String> lines = new ArrayList<>();
            DataSource source = dataSourceFactory.createDataSource();
            try (DataSourceInputStream in = new DataSourceInputStream(source, new DataSpec(uri));
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) lines.add(line.trim());
            }
            long durationMs = 0;
            boolean variantNext = false;
            for (String line : lines) {
                if (line.isEmpty()) continue;
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    variantNext = true;
                } else if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8).split(",")[0];
                    durationMs = (long) (Double.parseDouble(value) * 1000);
                } else if (!line.startsWith("#")) {
                    Uri resolved = resolve(uri, line);
                    if (variantNext && depth == 0) {
                        readPlaylist(resolved, segments, durationsMs, depth + 1);
                        return;
                    }
                    segments.add(resolved);
                    durationsMs.add(durationMs);
                    durationMs = 0;
                }
            }
        }

        private static Uri resolve(Uri base, String reference) {
            Uri ref = Uri.parse(reference);
            if (ref.isAbsolute()) return ref;
            String path = base.getPath() == null ? "/" : base.getPath();
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            return base.buildUpon().encodedPath(reference.startsWith("/") ? reference : dir + reference).encodedQuery(null).build();
        }
    }
}
