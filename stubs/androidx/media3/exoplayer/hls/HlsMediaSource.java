// Stand-in for media3-exoplayer-hls's HlsMediaSource (the registry does not serve that AAR):
// when the player prepares it, reads an HLS playlist off the playback thread through the given
// data source factory (a master playlist's first variant, then its media playlist) and plays the
// media segments in order as progressive media through the same factory, so they pass through the
// cache too. A playlist that can't be read reaches the player as a source error (onPlayerError).
package androidx.media3.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.CompositeMediaSource;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.Allocator;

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
        /**
         * This stub stores the flag but never reads it. In media3 the flag lets the source prepare
         * from the playlist without loading media chunks.
         */
        public boolean allowChunklessPreparation;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            // This returns a plain composite source, whereas media3's factory returns an
            // HlsMediaSource.
            return new PlaylistSource(mediaItem);
        }

        /** The segments of the playlist, built once it has been read. */
        private MediaSource segments(MediaItem mediaItem) throws IOException {
            List<Uri> segments = new ArrayList<>();
            List<Long> durationsMs = new ArrayList<>();
            readPlaylist(mediaItem.localConfiguration.uri, segments, durationsMs, 0);
            ProgressiveMediaSource.Factory progressive = new ProgressiveMediaSource.Factory(dataSourceFactory);
            ConcatenatingMediaSource2.Builder builder = new ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem);
            for (int i = 0; i < segments.size(); i++) {
                builder.add(progressive.createMediaSource(MediaItem.fromUri(segments.get(i))), durationsMs.get(i));
            }
            return builder.build();
        }

        /** Reads the playlist on a loader thread once prepared; its segments then play as the child source. */
        private final class PlaylistSource extends CompositeMediaSource<Void> {
            private final MediaItem mediaItem;
            private MediaSource child;
            private volatile IOException error;
            private boolean released;

            PlaylistSource(MediaItem mediaItem) {
                this.mediaItem = mediaItem;
            }

            @Override
            public MediaItem getMediaItem() {
                return mediaItem;
            }

            @Override
            protected void prepareSourceInternal(@Nullable TransferListener transferListener) {
                super.prepareSourceInternal(transferListener);
                released = false;
                Handler playback = Util.createHandlerForCurrentLooper();
                new Thread(() -> {
                    try {
                        MediaSource built = segments(mediaItem);
                        playback.post(() -> {
                            if (released) return;
                            child = built;
                            prepareChildSource(null, built);
                        });
                    } catch (IOException e) {
                        error = e;
                    }
                }, "HlsPlaylistLoader").start();
            }

            @Override
            public void maybeThrowSourceInfoRefreshError() throws IOException {
                if (error != null) throw error;
                super.maybeThrowSourceInfoRefreshError();
            }

            @Override
            protected void onChildSourceInfoRefreshed(Void id, MediaSource mediaSource, Timeline timeline) {
                refreshSourceInfo(timeline);
            }

            @Override
            public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
                return child.createPeriod(id, allocator, startPositionUs);
            }

            @Override
            public void releasePeriod(MediaPeriod mediaPeriod) {
                child.releasePeriod(mediaPeriod);
            }

            @Override
            protected void releaseSourceInternal() {
                super.releaseSourceInternal();
                released = true;
                child = null;
                error = null;
            }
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
                // Only the first variant is followed and other tags, such as EXT-X-KEY, are
                // skipped, so encrypted segments are not decrypted. The playlist is also read once
                // and never reloaded, whereas media3 decrypts AES-128 segments and refreshes live
                // playlists.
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
