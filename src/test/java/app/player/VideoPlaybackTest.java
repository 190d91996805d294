/*
 * Robolectric tests that build flows holding VIDEO nodes and check playback through
 * VideoTextureView. Each test writes a step as JSON, starts it with FlowHarness.start and fires
 * its trigger with InsightsManager.trackCampaignEvent. Once the dialog shows, the test walks the
 * dialog's view tree to find the VideoOverlayView instances and drives their players. The
 * process-wide VideoTextureView.simpleCache is released before each test, and FlowHarness and the
 * TestMedia server are stopped after it, so every test starts with no cache and no running flow.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.InsightsManager;
import story.model.AdResponse;

/** A flow's videos play (HLS through the cache, progressive from the preloaded file) and report progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlaybackTest {
    /**
     * Set only by videosPlayAndReportProgress, which needs it to find the clip's local cache path
     * and to pass to onActivityResumed.
     */
    FragmentActivity activity;
    /**
     * A new TestMedia for each test; media.url builds the URLs of the playlists, segments, clip
     * and images it serves, and media.hits counts its requests.
     */
    TestMedia media;

    @Before
    public void setUp() throws Exception {
        media = new TestMedia();
        // The cache is one per process; an earlier test's one sits in that test's cache folder.
        if (VideoTextureView.simpleCache != null) VideoTextureView.simpleCache.release();
        // After the release the field is cleared, so it never points at a released cache when the
        // next test starts.
        VideoTextureView.simpleCache = null;
    }

    @After
    public void tearDown() {
        // Both run after every test, failed ones included, so the next test can start its own
        // harness and media server.
        FlowHarness.stop();
        media.stop();
    }

    /**
     * Depth-first and in child order, so index 0 is the first video in the layout. The walk stops
     * at a VideoOverlayView and does not search its children, so a view laid over a video is never
     * collected.
     */
    static void videos(View v, List<VideoOverlayView> out) {
        if (v instanceof VideoOverlayView) out.add((VideoOverlayView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) videos(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * A 160x90 VIDEO node that autoplays once with sound on; every control image uses the same
     * image URL, and the loading animation is empty.
     */
    JSONObject video(String path) throws Exception {
        return TestMedia.node("VIDEO", media.url(path)).put("width", 160).put("height", 90).put("videoSettings", new JSONObject()
                .put("autoplay", true).put("repeat", false).put("defaultMute", false)
                .put("playButtonUrl", media.url("/img.png")).put("pauseButtonUrl", media.url("/img.png"))
                .put("muteUrl", media.url("/img.png")).put("unmuteUrl", media.url("/img.png")).put("loadingLottie", ""));
    }

    @Test
    public void videosPlayAndReportProgress() throws Exception {
        JSONObject step = new JSONObject().put("id", "v1").put("type", "MODAL").put("layout", TestMedia.node("CONTAINER", "")
                .put("layouts", new JSONArray().put(video("/hls/media.m3u8"))
                // The clip has a text lying over it.
                .put(video("/clip.mp3").put("layouts", new JSONArray().put(TestMedia.node("TEXT", "Live"))))));
        // The activity is kept for the cache path lookup and the resume call further down.
        activity = FlowHarness.start(FlowHarness.flow("open_video", step));
        InsightsManager.trackCampaignEvent("open_video");
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        List<VideoOverlayView> overlays = new ArrayList<>();
        videos(ShadowDialog.getLatestDialog().getWindow().getDecorView(), overlays);
        // Exactly two: the TEXT laid over the clip is a child of a video and is not counted.
        assertEquals(2, overlays.size());
        VideoTextureView hls = overlays.get(0).videoPlayer;
        VideoTextureView file = overlays.get(1).videoPlayer;

        // The progressive clip was fetched into storyVideos while preloading and plays from there.
        String local = StoryUtils.getVideoCachePath(activity, media.url("/clip.mp3"));
        assertTrue(new File(local).length() > 0);
        // A "file" scheme shows the player got the local copy's path rather than the http URL of
        // the clip.
        assertEquals("file", file.player.getCurrentMediaItem().localConfiguration.uri.getScheme());
        // The stream's playlist and segments come through the cache.
        assertTrue(media.hits("/hls/media.m3u8") > 0);
        // The test hands each view a SurfaceTexture and calls the availability callback itself, so
        // that both players get a surface to render into.
        for (VideoTextureView v : new VideoTextureView[]{hls, file}) {
            SurfaceTexture texture = new SurfaceTexture(0);
            v.setSurfaceTexture(texture);
            v.onSurfaceTextureAvailable(texture, 160, 90);
        }
        // The result is not asserted; the wait only gives the stream time to load before progress
        // is checked.
        FlowHarness.waitFor(() -> hls.player.getPlaybackState() == Player.STATE_READY || hls.player.getPlaybackState() == Player.STATE_ENDED);
        FlowHarness.waitFor(() -> !hls.reportedPercents.isEmpty() && !file.reportedPercents.isEmpty());
        // Both players must have reported the 10 percent mark, which is also the value the server
        // is expected to receive at the end of the test.
        assertTrue(hls.reportedPercents.contains(10));
        assertTrue(file.reportedPercents.contains(10));
        // Files in the "exoplayer" folder under the cache directory show that the stream was
        // written to the disk cache.
        assertTrue(new File(activity.getCacheDir(), "exoplayer").list().length > 0);
        assertTrue(media.hits("/hls/seg0.mp3") > 0);

        // Controls: a tap shows pause, pause stops, play resumes; mute and unmute set the volume.
        VideoOverlayView overlay = overlays.get(0);
        assertTrue(hls.isVideoPlaying());
        // Tapping the overlay shows the pause button; clicking pause stops playback and brings up
        // the play button.
        overlay.performClick();
        assertEquals(View.VISIBLE, overlay.pauseButton.getVisibility());
        overlay.pauseButton.performClick();
        assertFalse(hls.isVideoPlaying());
        assertEquals(View.VISIBLE, overlay.playButton.getVisibility());
        overlay.playButton.performClick();
        // After play, only playWhenReady is checked, because playback may still be buffering.
        assertTrue(hls.player.getPlayWhenReady());
        overlay.muteButton.performClick();
        assertEquals(0f, hls.player.getVolume(), 0f);
        overlay.unmuteButton.performClick();
        assertEquals(1f, hls.player.getVolume(), 0f);
        // The screen's resume unmutes the videos, also after a garbage collection.
        overlay.muteButton.performClick();
        System.gc();
        // Calling the activity tracker's resume hook directly stands for the screen coming back;
        // the mute just before it set the volume to 0, so a volume of 1 afterwards shows the
        // resume reached the player.
        InsightsManager.getInstance().getActivityTracker().onActivityResumed(activity);
        assertEquals(1f, hls.player.getVolume(), 0f);
        // The clip's surface goes; the stream still reads its segments through the cache.
        file.onSurfaceTextureDestroyed(file.getSurfaceTexture());
        // Seeking to 0 plays the stream again to its end. The wait stops on either the end or an
        // error, and the check that follows tells the two apart.
        hls.player.seekTo(0);
        assertTrue(FlowHarness.waitFor(() -> hls.player.getPlaybackState() == Player.STATE_ENDED || hls.player.getPlayerError() != null));
        assertNull(hls.player.getPlayerError());

        // Watch progress reaches the server as the flow's videoWatched interaction.
        assertTrue(FlowHarness.waitFor(() -> FlowHarness.server.received("/interactions").stream()
                .anyMatch(i -> "videoWatched".equals(i.optString("event")) && "10".equals(i.optString("actionData")))));
    }

    @Test
    public void aMissingPlaylistIsReportedByThePlayer() throws Exception {
        // A single video whose playlist path has nothing behind it.
        JSONObject step = new JSONObject().put("id", "v2").put("type", "MODAL").put("layout", TestMedia.node("CONTAINER", "")
                .put("layouts", new JSONArray().put(video("/hls/missing.m3u8"))));
        FlowHarness.start(FlowHarness.flow("open_missing", step));
        InsightsManager.trackCampaignEvent("open_missing");
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        List<VideoOverlayView> overlays = new ArrayList<>();
        videos(ShadowDialog.getLatestDialog().getWindow().getDecorView(), overlays);
        Player player = overlays.get(0).videoPlayer.player;
        // Passes only if the player reports an error within waitFor's limit instead of waiting
        // forever.
        assertTrue(FlowHarness.waitFor(() -> player.getPlayerError() != null));
    }

    @Test
    public void anErrorWhileShowingAVideoFlowLeavesTheAppRunning() throws Exception {
        // A full-page flow needs items in its layout; this one is a lone video, so building it throws.
        JSONObject step = new JSONObject().put("id", "v3").put("type", "FULLPAGECONTENT").put("layout", video("/hls/master.m3u8"));
        FlowHarness.start(FlowHarness.flow("open_lone_video", step));
        InsightsManager.trackCampaignEvent("open_lone_video");
        // The wait below polls this live list, which fills in once the flow's steps arrive.
        List<AdResponse> steps = InsightsManager.getInstance().getFlowStore().byId.get("v3").steps;
        // The video's size comes from its playlist just before the flow is built.
        assertTrue(FlowHarness.waitFor(() -> !steps.isEmpty() && steps.get(0).root.videoSettings.videoWidth == 320));
        // The playlist read did not fail, even though building the flow throws; the test still
        // finishing shows the error did not reach the app.
        assertFalse(steps.get(0).root.videoSettings.failed);
    }
}
