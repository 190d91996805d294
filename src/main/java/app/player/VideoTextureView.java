/*
 * A TextureView that plays video through an ExoPlayer and reports watched progress. The player is
 * built in the constructor, gets its output surface once the texture exists, and starts when it is
 * ready and a surface is present. setVideoURI loads HLS over HTTP(S) through a shared static disk
 * cache and anything else progressively. While playing, a handler polls the position and reports
 * 10% marks to the VideoWatchedListener. When the texture is destroyed, the player and surface are
 * released, the shared cache is freed if no other view uses it, and the mute hooks are removed.
 */
package app.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import app.story.Logger;
import app.core.InsightsManager;
import app.story2.VideoWatchedListener;

import androidx.media3.database.DatabaseProvider;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public ExoPlayer player;
    /**
     * Intrinsic video size, set through setWidthVideo and setHeightVideo; -1 means unknown and
     * turns off ratio-based sizing in onMeasure.
     */
    public int videoWidth = -1;
    public int videoHeight = -1;

    public Boolean soundEnabled = false;
    /**
     * Weak wrappers handed to the activity tracker, kept so the same objects can be removed later.
     */
    public WeakReference<Runnable> unmuteRef;
    public WeakReference<Runnable> muteRef;
    // The tracker holds its callbacks weakly, so the view keeps them alive.
    public final Runnable unmuteCallback = this::unmute;
    public final Runnable muteCallback = this::mute;
    public Surface videoSurface;
    // Set once this view's player reads through the shared cache, which is counted in cacheUsers.
    public boolean usesCache = false;
    /**
     * Size used when fixedAspect is set; both start as the screen size, and targetHeight is then
     * recomputed from the video's ratio.
     */
    public int targetWidth;
    public int targetHeight;
    public Boolean fixedAspect;

    public Handler handler;
    public Runnable progressRunnable;
    /**
     * Duration in ms, read when the player becomes ready; progressInterval is a twentieth of it,
     * e.g. 60000 ms polls every 3000 ms.
     */
    public long duration;
    public int progressInterval;
    public final int stepPercent = 10; // 10%
    /**
     * Percentage marks already sent, so a mark already reported is skipped.
     */
    public HashSet<Integer> reportedPercents = new HashSet<>();  // To track reported percentages

    public VideoWatchedListener progressListener;
    public VideoStatusListener statusListener;
    public Player.Listener playerListener;
    public Uri videoUri;
    public int pendingSeek = 0;

    /**
     * Shared by every instance: one 100 MB LRU disk cache under the app cache dir, with cacheUsers
     * counting the views that read through it.
     */
    public static SimpleCache simpleCache;
    public static LeastRecentlyUsedCacheEvictor cacheEvictor;
    public static DatabaseProvider cacheDatabase;
    public static int cacheUsers = 0;

    /**
     * Builds the cache on first use; on failure it logs and returns null, and the next call tries
     * again.
     */
    public static SimpleCache getVideoCache(Context context) {
        if (simpleCache == null) {
            try {
                File path = new File(context.getCacheDir(), "exoplayer");
                long cacheSize = 100 * 1024 * 1024;  // 100 MB
                cacheEvictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
                cacheDatabase = new StandaloneDatabaseProvider(context);
                simpleCache = new SimpleCache(path, cacheEvictor, cacheDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return simpleCache;
    }

    public VideoTextureView(Context context, AttributeSet attrs, Boolean fixedAspectRatio, Boolean soundEnabled, VideoWatchedListener watchedListener) {
        super(context, attrs);
        this.fixedAspect = fixedAspectRatio;
        this.targetHeight = StoryUtils.getScreenHeight();
        this.targetWidth = StoryUtils.getScreenWidth();
        setPadding(0, 0, 0, 0);
        setSurfaceTextureListener(this);

        this.soundEnabled = soundEnabled;
        this.progressListener = watchedListener;
        initPlayer();
    }

    public final void initPlayer() {
        player = new ExoPlayer.Builder(getContext()).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    case Player.STATE_READY:
                        Logger.log("[HLS] ExoPlayer Ready");
                        // Ready state triggers play when not already playing; play itself still
                        // waits for a surface.
                        if (!isVideoPlaying()) {
                            play();
                        }
                        // Duration is read again on every transition to ready, such as after
                        // rebuffering.
                        duration = getPlayer(VideoTextureView.this).getDuration();
                        progressInterval = (int) (duration / 20);
                        // duration / 1000 truncates to whole seconds, e.g. 45900 ms counts as 45
                        // in the threshold test.
                        if (duration / 1000 > InsightsManager.getInstance().getVideoTrackingThresholdSeconds()) {
                            onPlaybackStarted(VideoTextureView.this);
                        }

                        if (getStatusListener(VideoTextureView.this) != null) getStatusListener(VideoTextureView.this).onReady();
                        break;
                    case Player.STATE_BUFFERING:
                        Logger.log("[HLS] ExoPlayer Buffering");
                        if (getStatusListener(VideoTextureView.this) != null) getStatusListener(VideoTextureView.this).onBuffering();
                        break;
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Polling follows the playing state: it starts on play, and its pending runnable
                // is removed when playback stops.
                if (isPlaying) {
                    onPlaybackStarted(VideoTextureView.this);
                } else {
                    onPlaybackStopped(VideoTextureView.this);
                }
            }
        });
    }

    public final void startProgressUpdates() {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one.
        handler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPlayer(VideoTextureView.this) != null
                            && getPlayer(VideoTextureView.this).isPlaying()) {
                        // Percent of duration played, e.g. 13500 ms of 60000 gives 22, which falls
                        // in the band above 20 and up to 30 and reports 30; a zero duration throws
                        // here, is caught, and ends polling because nothing is reposted.
                        int percentage = (int) ((getPlayer(VideoTextureView.this).getCurrentPosition() * 100) / getDuration(VideoTextureView.this));
                        for (int i = stepPercent; i <= 100; i += stepPercent) {
                            if (percentage <= i && percentage > (i - stepPercent) && !getReportedPercents(VideoTextureView.this).contains(i)) {
                                reportProgress(VideoTextureView.this, i);
                                getReportedPercents(VideoTextureView.this).add(i);  // Mark this percentage as reported
                            }
                        }
                        // Reposts only while playing, so the loop ends by itself once playback
                        // stops.
                        getHandler(VideoTextureView.this).postDelayed(this, getProgressInterval(VideoTextureView.this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.post(progressRunnable);
    }

    public final void stopProgressUpdates() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private static long getDuration(VideoTextureView videoTextureView) {
        return videoTextureView.duration;
    }

    public void play() {
        if (player != null && !player.isPlaying()) {
            // Playback waits for a surface; onSurfaceTextureAvailable calls play again for a
            // player that is already ready.
            if(getSurfaceTexture() != null) player.play();
        }
    }

    private static Handler getHandler(VideoTextureView videoTextureView) {
        return videoTextureView.handler;
    }

    private static int getProgressInterval(VideoTextureView videoTextureView) {
        return videoTextureView.progressInterval;
    }

    private static void reportProgress(VideoTextureView videoTextureView, int i) {
        videoTextureView.notifyProgress(i);
    }

    private static HashSet getReportedPercents(VideoTextureView videoTextureView) {
        return videoTextureView.reportedPercents;
    }

    public boolean isVideoPlaying() {
        return player != null && player.isPlaying();
    }

    private static void onPlaybackStarted(VideoTextureView videoTextureView) {
        videoTextureView.startProgressUpdates();
    }

    private static VideoStatusListener getStatusListener(VideoTextureView videoTextureView) {
        return videoTextureView.statusListener;
    }

    private static void onPlaybackStopped(VideoTextureView videoTextureView) {
        videoTextureView.stopProgressUpdates();
    }

    private static ExoPlayer getPlayer(VideoTextureView videoTextureView) {
        return videoTextureView.player;
    }

    private void setVolume(int volume) {
        if(player != null){
            // Volume is given as 0 to 100 and scaled to ExoPlayer's 0.0 to 1.0, e.g. 100 becomes
            // 1.0.
            player.setVolume(((float) (volume)) / 100);
        }
    }

    public void mute() {
        setVolume(0);
    }

    public void unmute() {
        setVolume(100);
    }

    public void pausePlayer(){
        if (player != null && player.isPlaying()) player.pause();

    }

    public ExoPlayer getExoPlayer() {
        return player;
    }

    public final void notifyProgress(int progress) {
        // Only marks from 1 to 100 reach the listener, sent as strings.
        if (progress > 0 && progress <= 100) {
            if (progressListener != null) progressListener.onWatched(String.valueOf(progress));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a fixed aspect and a known video width, height follows the video ratio, e.g. a 1080
        // target width for 1920x1080 video gives 1080*1080/1920 = 607.
        if(fixedAspect && videoWidth > 0) targetHeight = ((targetWidth * videoHeight) / videoWidth);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // When the parent offers exactly the target width, the fixed size is used as it is;
        // otherwise the offered width is scaled by the video ratio below.
        if(fixedAspect && desiredWidth == targetWidth){
            setMeasuredDimension(targetWidth, targetHeight);
            return;
        }
        // Without both video dimensions and a positive offered width, default TextureView
        // measuring applies.
        if (videoWidth > 0 && videoHeight > 0 && desiredWidth > 0) {
            int desiredHeight = (desiredWidth * videoHeight) / videoWidth;
            super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setWidthVideo(int widthValue) {
        videoWidth = widthValue;
        requestLayout();
    }

    public void setHeightVideo(int heightValue) {
        videoHeight = heightValue;
        requestLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player renders into a Surface built over the new texture, and that Surface is
        // released in onSurfaceTextureDestroyed.
        videoSurface = new Surface(surface);
        if (player != null) player.setVideoSurface(videoSurface);
        // A player that became ready before the surface existed starts now.
        if (player != null && player.getPlaybackState() == Player.STATE_READY) play();

        // Activity pause mutes and resume unmutes, through callbacks registered with the activity
        // tracker.
        unmuteRef = new WeakReference<>(unmuteCallback);
        InsightsManager.getInstance().getActivityTracker().addResumeCallback(unmuteRef);
        muteRef = new WeakReference<>(muteCallback);
        InsightsManager.getInstance().getActivityTracker().addPauseCallback(muteRef);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released and cleared, so play, setVideoURI, volume and pause calls do
        // nothing after this.
        if (player != null) {
            player.release();
            player = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Only a view that counted itself in setVideoURI decrements, which keeps cacheUsers
        // matched to live readers.
        if (usesCache) {
            usesCache = false;
            cacheUsers--;
        }
        try {
            // The cache field is static and shared, so it is released only when no other view
            // reads through it. The next getVideoCache call builds a new one.
            if (simpleCache != null && cacheUsers == 0) {
                simpleCache.release();
                simpleCache = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both refs are set together in onSurfaceTextureAvailable, so they are registered either
        // both or neither.
        if(unmuteRef != null && muteRef != null) {
            InsightsManager.getInstance().getActivityTracker().removeResumeCallback(unmuteRef);
            InsightsManager.getInstance().getActivityTracker().removePauseCallback(muteRef);
        }
        // Removes any queued progress poll.
        stopProgressUpdates();

        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setOnPlayerListener(Player.Listener listener) {
        // A new listener replaces the previous external one, which is removed first; the internal
        // state listener from initPlayer stays attached.
        if (playerListener != null && player != null) {
            player.removeListener(playerListener);
        }

        this.playerListener = listener;
        if (player != null) player.addListener(listener);
    }

    public void setVideoStatusListener(VideoStatusListener listener) {
        this.statusListener = listener;
    }

    public void setVideoURI(Uri videoUri){
        this.videoUri = videoUri;
        if (this.player != null) {
            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            MediaSource mediaSource;
            // Only http and https URIs use HLS with the disk cache; other or missing schemes use a
            // progressive source with no cache.
            if(videoUri.getScheme() != null && (videoUri.getScheme().equals("http") || videoUri.getScheme().equals("https"))) {
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent("exoplayer-app");

                // The first network URI marks this view as a cache user, and later calls on the
                // same view do not count it again.
                if (!usesCache) {
                    usesCache = true;
                    cacheUsers++;
                }
                // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error makes the source bypass the
                // cache for the rest of that request and read from the network.
                CacheDataSource.Factory cacheSourceFactory = new CacheDataSource.Factory()
                        .setCache(getVideoCache(getContext()))  // Set the cache instance
                        .setUpstreamDataSourceFactory(dataSourceFactory)    // Set the upstream data source factory
                        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);  // Cache flags

                // Chunkless preparation lets HLS prepare from the playlist without first
                // downloading a media segment.
                mediaSource = new HlsMediaSource.Factory(cacheSourceFactory) // Use the cached data source factory for media source
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(mediaItem);
            } else {
                DefaultDataSourceFactory ds = new DefaultDataSourceFactory(getContext(), "exoplayer-app");
                mediaSource = new ProgressiveMediaSource.Factory(ds).createMediaSource(mediaItem);
            }

            player.setMediaSource(mediaSource);
            // Preparing starts loading; the ready state then triggers play from the internal
            // listener.
            player.prepare();
        }
    }

    /**
     * Notified when the player reaches the ready or the buffering state.
     */
    public interface VideoStatusListener {
        void onReady();
        void onBuffering();
    }
}
