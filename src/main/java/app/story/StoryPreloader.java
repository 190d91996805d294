/*
 * Loads everything a story or survey layout needs before it is shown, by running asynchronous
 * stages one after another through LoadCallback. Each stage handles its list one item at a time,
 * removing an item once it is done and calling itself again, and calls its callback only when the
 * list is empty. preloadStory and loadQuestions nest these stages into a fixed chain, so each
 * stage starts only from the previous stage's onComplete. The two AsyncTask classes do network and
 * file work in the background and report back in onPostExecute, and video files are cached under
 * the app's storyVideos directory.
 */
package app.story;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.player.StoryUtils;
import app.player.ViewBuilder;
import app.player.VoidCallback;
import app.store.Attribute;
import app.story2.StoryVideoListener;
import app.survey.SurveyBottomSheet;
import webview.WebViewHolder;
import tasks.AttributeTask;
import tasks.EventBus;
import story.model.AdData;
import story.model.AdResponse;
import story.model.FontSpec;
import story.model.MediaInfo;
import story.model.SurveyQuestion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryPreloader {
    /**
     * Collects every asset list from the layout tree, then runs the stages in this order: images,
     * fonts, video metadata, sound, texts, web views, lottie files. The caller's callback is
     * handed only to the last stage, so it fires once all stages have finished. The stages remove
     * items from these lists as they go, so the collected lists must be modifiable.
     */
    public static void preloadStory(Context context, AdResponse story, LoadCallback callback) {
        List<String> imageUrls = ViewBuilder.collectImageUrls(story.root);
        List<FontSpec> fonts = ViewBuilder.collectTextStyles(story.root);
        List<AdData> videoElements = ViewBuilder.collectVideoElements(story.root);
        List<String> textKeys = ViewBuilder.collectTextStrings(story.root);
        List<String> lottieUrls = ViewBuilder.collectLottieUrls(story.root);
        List<AdData> webViewElements = ViewBuilder.collectWebViewElements(story.root);
        String soundUrl = story.soundUrl;

        cacheImages(context, imageUrls,
                () -> loadTypefaces(context, fonts,
                        () -> loadVideoMetadata(context, videoElements,
                                () -> downloadSound(context, soundUrl, story,
                                        () -> loadStoryTexts(context, textKeys, story,
                                                () -> loadWebViews(context, webViewElements,
                                                        () -> cacheFiles(context, lottieUrls, callback)))))));
    }

    public static void downloadSound(Context context, String url, AdResponse story, LoadCallback callback) {
        // A null or empty sound URL skips the download and moves straight on to the next stage.
        if (url != null && !url.isEmpty())
            EventBus.post(new VideoDownloadTask(context, url, callback, story));
        else callback.onComplete();
    }

    public static void cacheFileList(Context context, List<String> urls, LoadCallback callback) {
        // Lets cacheFiles call itself again through this method after each file is loaded.
        cacheFiles(context, urls, callback);
    }

    public static void loadStoryTexts(Context context, List<String> textKeys, AdResponse story, LoadCallback callback) {
        // With no callback there is nothing to report to, so the texts are not requested at all.
        if (callback == null)
            return;
        if (textKeys != null && textKeys.size() != 0) {
            // The attribute task returns name/value pairs, and they are put into a map; if two
            // attributes share a name, the later one wins. The map and the keys are stored on the
            // story before the chain goes on.
            EventBus.post(new AttributeTask(textKeys, null, (attributes, lang) -> {
                Map<String, String> map = new HashMap<>();
                for (Attribute a : attributes)
                    map.put(a.attributeName, a.attributeValue);
                story.attributes = map;
                story.textKeys = textKeys;
                callback.onComplete();
            }));
        } else callback.onComplete();
    }

    public static void downloadFile(String fileURL, String path) throws Exception {
        // A null path returns quietly without making any connection.
        if (path == null)
            return;
        File file = new File(path);
        if (file.exists())
            file.delete();
        URL u = new URL(fileURL);
        // The connection is wrapped by Firebase Performance so the request is measured; reading
        // its input stream throws for an HTTP error status, which lands in the catch below.
        HttpURLConnection c = (HttpURLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
        c.setRequestMethod("GET");
        c.connect();
        // The streams and connection are closed on every path, and a failed download leaves no
        // partial file.
        try (FileOutputStream f = new FileOutputStream(file); InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) != -1) {
                f.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            file.delete();
            throw e;
        } finally {
            c.disconnect();
        }
    }

    public static void loadTypefaces(Context context, List<FontSpec> fonts, LoadCallback callback) {
        // With no callback there is nothing to report to, so no fonts are loaded.
        if (callback == null)
            return;
        if (fonts == null || fonts.size() == 0)
            callback.onComplete();
        else {
            FontSpec fontSpec = fonts.get(0);
            FontLoader.loadFont(context, fontSpec, (downloadedFont -> {
                // Once the font has loaded, its spec is removed and the next font is started; if
                // the spec is already missing from the list, the chain ends at this font instead.
                if (fonts.contains(fontSpec)) {
                    fonts.remove(fontSpec);
                    loadTypefaces(context, fonts, callback);
                } else
                    callback.onComplete();
            }));
        }
    }

    public static void cacheImages(Context context, List<String> imageUrls, LoadCallback callback) {
        if (callback == null)
            return;
        if (imageUrls != null && imageUrls.size() != 0) {
            // Only the first URL is loaded; each successful load removes it and recurses, so with
            // three URLs the loader runs three times before onComplete.
            String url = imageUrls.get(0);
            StoryUtils.loadImageWithCallback(url, context, new StoryUtils.ImageLoadCallback() {
                @Override
                public void onLoadReady() {
                    if (imageUrls.contains(url)) {
                        imageUrls.remove(url);
                        cacheImages(context, imageUrls, callback);
                    } else
                        callback.onComplete();
                }

                @Override
                public void onLoadFailed() {
                    // A failed image ends the image stage right away: the remaining URLs are not
                    // loaded, and the chain goes on to the next stage.
                    callback.onComplete();
                }
            });
        } else callback.onComplete();
    }

    public static void cacheFiles(Context context, List<String> fileUrls, LoadCallback callback) {
        if (callback == null)
            return;
        if (fileUrls == null || fileUrls.isEmpty()) {
            callback.onComplete();
            return;
        }
        String url = fileUrls.get(0);
        // Each lottie file is loaded through the shared loader and removed from the list when
        // done, then the rest are loaded.
        LottieLoader.getInstance().load(context, url, new VoidCallback() {
            @Override
            public void run() {
                if (fileUrls.contains(url)) {
                    fileUrls.remove(url);
                    cacheFileList(context, fileUrls, callback);
                } else
                    callback.onComplete();
            }
        });
    }

    public static void loadQuestions(Context context, List<SurveyQuestion> questions, LoadCallback callback) {
        // The survey chain is shorter than the story chain: images, fonts, web views and lottie
        // files, with no video, sound or text stage.
        List<String> imageUrls = SurveyBottomSheet.getImageUrls(questions);
        List<FontSpec> fonts = SurveyBottomSheet.getFontSpecs();
        List<String> fileUrls = SurveyBottomSheet.getLottieUrls(questions);
        List<AdData> webViewElements = SurveyBottomSheet.getWebViewContents(questions);
        cacheImages(context, imageUrls,
                () -> loadTypefaces(context, fonts,
                        () -> loadWebViews(context, webViewElements,
                                () -> cacheFiles(context, fileUrls, callback))));
    }

    public static void loadVideoMetadata(Context context, List<AdData> videoElements, LoadCallback callback) {
        if (videoElements.size() == 0) {
            callback.onComplete();
            return;
        }
        AdData adData = videoElements.get(0);
        // The metadata task downloads or inspects the video in the background, and the listener
        // writes the results back into this element's video settings.
        EventBus.post(new VideoMetadataTask(context, MediaInfo.getVideoUrl(adData), new StoryVideoListener() {
            @Override
            public void onVideoReady(String videoPath, int videoHeight, int videoWidth) {
                adData.videoSettings.videoWidth = videoWidth;
                adData.videoSettings.videoHeight = videoHeight;
                adData.videoSettings.failed = false;
                // Each video of the layout is prepared in turn, as images and fonts are.
                videoElements.remove(0);
                loadVideoMetadata(context, videoElements, callback);
            }

            @Override
            public void onVideoError(Exception exception) {
                // A video that fails is marked as failed and skipped, so one bad video does not
                // stop the rest of the chain.
                adData.videoSettings.failed = true;
                videoElements.remove(0);
                loadVideoMetadata(context, videoElements, callback);
            }
        }));
    }

    public static void loadWebViews(Context context, List<AdData> webViews, LoadCallback callback) {
        if (webViews.size() == 0) {
            callback.onComplete();
            return;
        }
        AdData adData = webViews.get(0);
        // The holder is stored on the element so the loaded page can be reused when the story is
        // shown.
        WebViewHolder browser = new WebViewHolder(context, adData);
        webViews.get(0).webViewHolder = browser;

        // The next web view is started only from onPageFinished, so the chain waits until this
        // page has finished loading.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViews.remove(0);
                loadWebViews(context, webViews, callback);
            }
        });
    }

    /**
     * Signals that a stage, or the whole chain, has finished.
     */
    public interface LoadCallback {
        void onComplete();
    }

    public static class VideoDownloadTask extends AsyncTask<Void, Void, Void> {
        public Context context;
        public String url;
        public LoadCallback callback;
        public AdResponse story;

        public VideoDownloadTask(Context context, String url, LoadCallback callback, AdResponse story) {
            this.context = context;
            this.callback = callback;
            this.url = url;
            this.story = story;
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Any existing file at the video path is deleted first so that a new download
                // replaces it; story.downloading is cleared only when the download succeeds.
                String path = StoryUtils.getVideoFilePath(context, url);
                if (path == null)
                    return null;
                File file = new File(path);
                if (file.exists())
                    file.delete();
                downloadFile(url, path);
                story.downloading = false;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread whether or not the download worked, including when no path
            // could be found.
            callback.onComplete();
        }
    }

    public static class VideoMetadataTask extends AsyncTask<Void, Void, Void> {
        public Context context;
        public String url;
        /**
         * These stay 0 when no size is found, for example for an HLS stream with no size listed.
         */
        public int videoWidth = 0;
        public int videoHeight = 0;
        public StoryVideoListener listener;

        public int keepCount = 15; // number of previous videos to keep
        // A download or metadata read that failed in the background, reported after it.
        public Exception error;

        public VideoMetadataTask(Context context, String url, StoryVideoListener listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                Pair<Integer, Integer> res = StoryUtils.getMaxVideoResolution();
                // For HLS the first listed stream size whose width and height both fit within the
                // larger device dimension is taken. With a maximum resolution of 1080 by 1920,
                // maxRes is 1920, so a 3840x2160 stream is skipped and a 1920x1080 stream is
                // chosen. If no stream fits, the size stays 0x0.
                if (MediaInfo.isHls(url)) {
                    List<VideoSizes.Size> streamSizes = VideoSizes.parse(url);
                    int maxRes = Math.max(res.first, res.second);
                    if (streamSizes.isEmpty())
                        return null;
                    for (VideoSizes.Size s : streamSizes)
                        if (s.width <= maxRes && s.height <= maxRes) {
                            videoWidth = s.width;
                            videoHeight = s.height;
                            break;
                        }
                } else {
                    String videoPath = StoryUtils.getVideoCachePath(context, url);
                    File videoFile = new File(videoPath);
                    if (videoPath == null)
                        return null;
                    // A cached file is reused. Old videos are pruned only before a new download,
                    // so after the download the directory can hold keepCount plus one files.
                    if (!videoFile.exists()) {
                        deleteOldVideos();
                        downloadFile(url, videoPath);
                    }
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoPath);
                        // The width and height are read from the file's own metadata, and parseInt
                        // throws if the metadata has no such value, which is then caught as this
                        // video's error.
                        videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } finally {
                        retriever.release();
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        public final void deleteOldVideos() {
            File rootDir = context.getFilesDir();
            File storyVideos = new File(rootDir, "storyVideos");
            try {
                // listFiles returns null when the directory does not exist yet, and the exception
                // that follows is caught and logged below.
                File[] files = storyVideos.listFiles();
                Logger.log("Number of files: " + String.valueOf(files.length));
                if (files.length > keepCount) {
                    // Files are sorted newest first by last-modified time, and everything after
                    // the first keepCount is deleted. With 18 files and keepCount 15, the 3 oldest
                    // are removed.
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return Long.compare(o2.lastModified(), o1.lastModified());
                        }
                    });
                    List<File> filesToRemove = Arrays.asList(Arrays.copyOfRange(files, keepCount, files.length));
                    for (File file : filesToRemove) {
                        if (!file.delete()) {
                            Logger.log("Error Removing File:" + file.getPath());
                        }
                    }
                }

            } catch (Exception e) {
                Logger.log("Error reading contents of storyVideos directory: " + e.getMessage()
                );
            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (error != null) {
                listener.onVideoError(error);
                return;
            }
            // onVideoReady goes on to show the flow; an error thrown there is not this video's.
            boolean ready = false;
            try {
                Pair<Integer, Integer> res = StoryUtils.getMaxVideoResolution();
                int maxRes = Math.max(res.first, res.second);
                // A size larger than the device can play is reported as an error. A 0x0 size
                // passes this check and is reported as ready.
                if (videoWidth > maxRes || videoHeight > maxRes) {
                    listener.onVideoError(new Exception("Video Corrupted"));
                    return;
                }
                ready = true;
                if (MediaInfo.isHls(url))
                    listener.onVideoReady(url, videoHeight, videoWidth);
                else {
                    // For downloaded videos, the listener gets the local cache path instead of the
                    // remote URL.
                    String videoPath = StoryUtils.getVideoCachePath(context, url);
                    listener.onVideoReady(videoPath, videoHeight, videoWidth);
                }
            } catch (Exception e) {
                if (ready) e.printStackTrace();
                else listener.onVideoError(e);
            }
        }
    }
}
