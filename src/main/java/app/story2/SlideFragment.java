/*
 * Shows one story slide over a Lottie loading animation: either an image loaded with Glide or a
 * video played in a VideoTextureView. newInstance stores the URL, type and background colour in
 * the arguments, and setListener and setLottieSettings supply the navigator and loader settings
 * that onCreateView and the callbacks use. For video slides, onCreateView posts a metadata task on
 * EventBus with this fragment as its StoryVideoListener, and onVideoReady or onVideoError carry on
 * from there. Load and buffering events drive the StoryNavigator: markWatched starts the slide's
 * progress, and pause and resume stop and restart the dialog's polling.
 */
package app.story2;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.story.LottieLoader;
import app.story.Logger;
import app.story.StoryPreloader;
import app.story.SurveyStyle;

import app.player.StoryUtils;
import app.player.VideoTextureView;

import app.core.LayoutIds;
import app.core.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import story.model.LottieSettings;
import story.model.MediaInfo;
import story.model.Slide;

import events.EventBus;

import java.io.File;

public class SlideFragment extends Fragment implements StoryVideoListener {
    public ImageView imageView;
    /**
     * Set by a long press and cleared on the next ACTION_UP in SlideTouchListener, which then
     * resumes the story.
     */
    public Boolean paused = false;
    public LottieAnimationView lottieView;
    public StoryNavigator listener;
    /**
     * This default is replaced by setLottieSettings, and onCreateView reads lottieUrl and
     * lottieSize from it.
     */
    public LottieSettings lottieSettings = new LottieSettings();
    public FrameLayout videoContainer;
    public VideoTextureView videoView;

    /**
     * Passed on to the VideoTextureView created for video slides.
     */
    public VideoWatchedListener videoWatchedListener;

    /**
     * Instances are built through newInstance so the slide data lands in the arguments Bundle.
     */
    public SlideFragment() {
    }

    public static SlideFragment newInstance(Slide slide, VideoWatchedListener listener) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        // Only these three string values of the slide are carried, and onCreateView reads them
        // back under the same keys.
        args.putString("story_url", slide.getPlayableUrl());
        args.putString("slide_type", slide.slideType);
        args.putString("slide_background_color", slide.slideBackgroundColor);
        fragment.setArguments(args);
        fragment.videoWatchedListener = listener;
        return fragment;
    }

    /**
     * A location that MediaInfo.isUrl accepts is streamed by URI, and anything else is treated as
     * a local file path. Watching is marked before playback, which starts the dialog's progress
     * animation for this slide.
     */
    @Override
    public void onVideoReady(String videoUrl, int height, int width) {
        try {
            if (videoUrl != null && !videoUrl.isEmpty()) {
                lottieView.setVisibility(View.GONE);
                videoView.setHeightVideo(height);
                videoView.setWidthVideo(width);
                listener.markWatched();
                if (MediaInfo.isUrl(videoUrl)) {
                    videoView.setVideoURI(Uri.parse(videoUrl));
                } else {
                    videoView.setVideoURI(Uri.fromFile(new File(videoUrl)));
                }
            }
            // The video view is attached only here, after the metadata arrives, and playback
            // begins right away.
            videoContainer.addView(videoView);
            videoView.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A video that cannot be resolved skips to the next slide, or to the next story if it was the
     * last, before the message is logged.
     */
    @Override
    public void onVideoError(Exception e) {
        listener.nextPage();
        Logger.log(e.getMessage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = getArguments().getString("story_url");
        String slideType = getArguments().getString("slide_type");
        String backgroundColor = getArguments().getString("slide_background_color");
        View view;
        // Any type other than IMAGE, including null, gets the video layout.
        if(slideType != null && slideType.equals("IMAGE")) {
            // 1. Inflate Layout
            view = inflater.inflate(LayoutIds.imageSlide, container, false);
        }else{
            view = inflater.inflate(LayoutIds.videoSlide, container, false);
        }
        // The background is applied only when SurveyStyle accepts the string as a hex colour, so
        // Color.parseColor never gets other text.
        if(SurveyStyle.isHexColor(backgroundColor)) {
            view.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        // 2. Bind Views
        lottieView = view.findViewById(ViewIds.loadingAnimation);
        // 3. Apply Lottie Config
        if(!lottieSettings.lottieUrl.isEmpty()){
            // A custom animation loops forever and is sized to a centred square of lottieSize dp.
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            LottieLoader.load(getContext(),lottieView,lottieSettings.lottieUrl);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    (int)StoryUtils.dpToPx(lottieSettings.lottieSize),
                    (int)StoryUtils.dpToPx(lottieSettings.lottieSize)
            );
            lp.gravity= Gravity.CENTER;
            lottieView.setLayoutParams(lp);
            lottieView.playAnimation();
        }
        if(slideType != null && slideType.equals("IMAGE")){
            // 4. Load Image
            imageView = view.findViewById(ViewIds.slideImage);
            // The image starts invisible and fades in over 300 ms once Glide delivers it, while
            // the loader is hidden and markWatched starts the progress bar.
            imageView.setAlpha(0f);
            Glide.with(this)
                    .load(url)
                    .fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide. The loader stays
                            // visible and markWatched is not called.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                listener.markWatched();
                                lottieView.setVisibility(View.GONE);
                                imageView.animate().alpha(1f).setDuration(300).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning false lets Glide still set the drawable on imageView.
                            return false;
                        }
                    }).into(imageView);
        }else if(slideType != null && slideType.equals("VIDEO")){
            // The video view is created here but added to videoContainer only in onVideoReady.
            videoContainer = view.findViewById(ViewIds.videoContainer);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            lp.gravity = Gravity.CENTER;
            videoView = new VideoTextureView(getContext(),null,false,false, videoWatchedListener);
            videoView.setLayoutParams(lp);
            // Buffering pauses the story and shows the loader, and readiness resumes it and hides
            // the loader. This way the progress animation and polling halt while the video
            // buffers.
            videoView.setVideoStatusListener(new VideoTextureView.VideoStatusListener() {
                @Override
                public void onReady() {
                    try {
                        listener.resumeStory();
                        lottieView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBuffering() {
                    try {
                        listener.pauseStory();
                        lottieView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                // The posted task is handed this fragment as its StoryVideoListener.
                EventBus.post(new StoryPreloader.VideoMetadataTask(getContext(),url,this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every slide type uses SlideTouchListener, which reads imageView or videoContainer to
        // split taps into left and right halves.
        view.setOnTouchListener(new SlideTouchListener(this,slideType));
        return view;
    }


    /**
     * Must be set before onCreateView runs for the URL and size to take effect.
     */
    public void setLottieSettings(LottieSettings config) {
        lottieSettings = config;
    }

    /**
     * SlideAdapter sets this right after newInstance. All navigation and progress calls from this
     * fragment go through it.
     */
    public void setListener(StoryNavigator listener) {
        this.listener = listener;
    }

}
