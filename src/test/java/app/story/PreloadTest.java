/*
 * Checks that a campaign flow triggered by an event fetches each kind of its media before its
 * dialog shows, and that the story video folder is cut down to its newest files. FlowHarness
 * starts the flows and holds their store, and TestMedia serves the media and counts hits. The
 * fetches run in the background, so each test polls with FlowHarness.waitFor. Robolectric never
 * finishes a page, so both tests call the webview client's onPageFinished themselves, and a
 * showing dialog is only expected after that call.
 */
package app.story;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.core.InsightsManager;
import app.player.FlowHarness;
import app.player.StoryUtils;
import app.player.TestMedia;
import story.model.AdData;
import story.model.AdResponse;
import webview.WebViewHolder;

/** A triggered flow's media is fetched before it shows, and old story videos are cleaned up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreloadTest {
    /**
     * Only the first test creates the media server; the second leaves this null, hence the null
     * check in tearDown.
     */
    TestMedia media;

    @After
    public void tearDown() {
        FlowHarness.stop();
        if (media != null) media.stop();
    }

    /**
     * Reads the WEBVIEW node of flow p1 at index 3 of the root's children, after IMAGE, LOTTIE and
     * TEXT in the first test's layout; it only works once the flow's first step has been stored.
     */
    static AdData webview() {
        return InsightsManager.getInstance().getFlowStore().byId.get("p1").steps.get(0).root.layouts.get(3);
    }

    @Test
    public void preloadsMediaAndKeepsOnlyTheNewestVideos() throws Exception {
        media = new TestMedia();
        // 17 videos already cached, oldest first: the 15 newest stay.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "storyVideos");
        dir.mkdirs();
        // Modification times run from 1,000,000 ms for old0 to 1,016,000 ms for old16, one second
        // apart, so old0 and old1 are the two oldest, the pair expected to go.
        for (int i = 0; i < 17; i++) {
            File f = new File(dir, "old" + i + ".mp4");
            f.createNewFile();
            f.setLastModified(1_000_000L + i * 1000L);
        }
        // This node is added twice below: first as a parsed copy whose value points at a path the
        // server lacks, then as itself pointing at /clip.wav, so changing the copy's value leaves
        // this one intact.
        JSONObject video = TestMedia.node("VIDEO", media.url("/clip.wav"))
                .put("videoSettings", new JSONObject().put("autoplay", true).put("repeat", false)
                        .put("playButtonUrl", "").put("pauseButtonUrl", "").put("defaultMute", true));
        // Child order matters: indices 0 to 5 are IMAGE, LOTTIE, TEXT with a font URL in its
        // styles, WEBVIEW, the failing video and the served video, and webview() and the
        // failed-video check read them by index.
        JSONObject root = TestMedia.node("CONTAINER", "").put("layouts", new JSONArray()
                .put(TestMedia.node("IMAGE", media.url("/img.png")))
                .put(TestMedia.node("LOTTIE", media.url("/anim.json")))
                .put(TestMedia.node("TEXT", "Hi").put("styles", new JSONObject().put("fontName", media.url("/font.ttf"))))
                .put(TestMedia.node("WEBVIEW", media.url("/img.png")).put("preloadWebview", true))
                .put(new JSONObject(video.toString()).put("value", media.url("/none.mp4")))
                .put(video));
        JSONObject step = new JSONObject().put("id", "p1").put("type", "MODAL").put("layout", root).put("soundUrl", media.url("/sound.wav"));
        FragmentActivity activity = FlowHarness.start(FlowHarness.flow("open_media", step));

        InsightsManager.trackCampaignEvent("open_media");
        // Images, fonts, the video and the sound come first; then the webview loads its page
        // (Robolectric loads no pages, so the test finishes it), and the flow shows after that.
        assertTrue(FlowHarness.waitFor(() -> InsightsManager.getInstance().getFlowStore().byId.get("p1").steps.size() == 1
                && webview().webViewHolder != null));
        // A missing dialog passes too; only one that is already showing fails here.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Each kind of media is checked where it lands: server hits for the image, a typeface
        // cached under the font URL, and non-empty files for the sound and the clip.
        assertTrue(media.hits("/img.png") > 0);
        assertTrue(FontLoader.typefaces.containsKey(media.url("/font.ttf")));
        assertTrue(new File(StoryUtils.getVideoFilePath(activity, media.url("/sound.wav"))).length() > 0);
        assertTrue(new File(StoryUtils.getVideoCachePath(activity, media.url("/clip.wav"))).length() > 0);
        WebViewHolder web = webview().webViewHolder;
        shadowOf(web).getWebViewClient().onPageFinished(web, media.url("/img.png"));
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertNotNull(LottieLoader.getInstance().getCached(media.url("/anim.json")));
        // A video the server does not have is marked failed.
        assertTrue(InsightsManager.getInstance().getFlowStore().byId.get("p1").steps.get(0).root.layouts.get(4).videoSettings.failed);

        // Only the old files are checked: the two oldest are gone while old2 and the newest,
        // old16, remain.
        List<String> left = Arrays.asList(dir.list());
        assertFalse(left.contains("old0.mp4"));
        assertFalse(left.contains("old1.mp4"));
        assertTrue(left.contains("old2.mp4"));
        assertTrue(left.contains("old16.mp4"));
    }

    /**
     * A WEBVIEW node with an empty value must hold back neither its own flow nor the one triggered
     * after it.
     */
    @Test
    public void aWebviewWithoutUrlLetsItsFlowAndLaterOnesShow() throws Exception {
        JSONObject blank = new JSONObject().put("id", "p2").put("type", "MODAL").put("layout", TestMedia.node("CONTAINER", "")
                .put("layouts", new JSONArray().put(TestMedia.node("WEBVIEW", "").put("preloadWebview", true))));
        JSONObject next = new JSONObject().put("id", "p3").put("type", "MODAL").put("layout", TestMedia.node("CONTAINER", "")
                .put("layouts", new JSONArray().put(TestMedia.node("TEXT", "Next"))));
        FlowHarness.start(FlowHarness.flow("open_blank", blank), FlowHarness.flow("open_next", next));

        InsightsManager.trackCampaignEvent("open_blank");
        List<AdResponse> steps = InsightsManager.getInstance().getFlowStore().byId.get("p2").steps;
        assertTrue(FlowHarness.waitFor(() -> !steps.isEmpty() && steps.get(0).root.layouts.get(0).webViewHolder != null));
        // Robolectric loads no pages: the test finishes the page the view asked for.
        WebViewHolder web = steps.get(0).root.layouts.get(0).webViewHolder;
        // Even with an empty value the view has asked to load some URL, and that URL is the one
        // passed to onPageFinished.
        assertNotNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog first = ShadowDialog.getLatestDialog();
        first.cancel();

        InsightsManager.trackCampaignEvent("open_next");
        // A different dialog instance showing means the blank webview did not block the later
        // flow.
        assertTrue(FlowHarness.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing()));
    }
}
