/*
 * Stacks a video player with a loading animation, an optional header, play and pause buttons and
 * mute toggles inside one frame, all configured from the video settings. setupViews builds and
 * adds everything, and the order of its addView calls sets the drawing order, with the video
 * lowest. Player callbacks hide or show the loader around buffering. On the first rendered frame
 * they apply the header, repeat and default mute settings once. Taps on the frame reveal play or
 * pause controls, and setState shows the header of a PIPVIDEO item and moves the mute toggles
 * below it.
 */
package app.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.common.Player;

import com.airbnb.lottie.LottieAnimationView;

import app.core.FlowManager;
import app.story.LottieLoader;
import app.story.Logger;
import app.story2.VideoWatchedListener;

import story.model.AdData;
import story.model.AdResponse;
import story.model.MediaInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VideoOverlayView extends FrameLayout {

    public LottieAnimationView lottieView;
    public VideoTextureView videoPlayer;
    public View headerView;
    public ImageView playButton;
    public ImageView pauseButton;
    public ImageView muteButton;
    public ImageView unmuteButton;

    public AdData config;
    public AdResponse info;
    public Context context;
    public VideoWatchedListener videoListener;
    /**
     * Last value passed to setState.
     */
    public Boolean isVisible = false;
    /**
     * Vertical gap in pixels that pushes the mute toggles down; setupViews sets it from the video
     * aspect ratio and setState raises it to the header height.
     */
    public int topOffset = 0;
    public FlowManager.ActionListener analyticsListener;

    public VideoOverlayView(Context context, AdData config, View headerView, AdResponse info, VideoWatchedListener videoListener, FlowManager.ActionListener analyticsListener) {
        super(context);
        this.context = context;
        this.config = config;
        this.headerView = headerView;
        this.info = info;
        this.videoListener = videoListener;
        this.analyticsListener = analyticsListener;
        setupViews();
    }

    /**
     * Starting playback hides both buttons.
     */
    private void onPlayClicked(View v) {
        if (!videoPlayer.isVideoPlaying()) {
            videoPlayer.play();
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    private void hidePauseButton() {
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * Pausing swaps to the play button so playback can resume.
     */
    private void onPauseClicked(View v) {
        if (videoPlayer.isVideoPlaying()) {
            videoPlayer.pausePlayer();
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks both toggles to minPipIconSize and adds topOffset to one of the pipIconMargin
     * margins, which moves them clear of the header that setState shows.
     */
    private void updateMuteButtonsMargin() {
        int muteButtonSize = (int) StoryUtils.dpToPx(config.videoSettings.minPipIconSize);
        StoryUtils.setSquareSizeAndMargins(muteButton, muteButtonSize, 0, (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin) + topOffset, 0);
        StoryUtils.setSquareSizeAndMargins(unmuteButton, muteButtonSize, 0, (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin) + topOffset, 0);
    }

    /**
     * Reports the mute to the listener before muting, then shows only the unmute toggle.
     */
    private void onMuteClicked(View v) {
        if(analyticsListener != null) {
            analyticsListener.handleAction(info.id,"MUTE", "MUTE",  null, "ANDROID", false, false);
        }

        videoPlayer.mute();
        muteButton.setVisibility(View.INVISIBLE);
        unmuteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the larger maxPipIconSize and the plain margins; setState uses this when the header
     * hides.
     */
    private void resetMuteMargins() {
        int muteButtonSize = (int) StoryUtils.dpToPx(config.videoSettings.maxPipIconSize);
        StoryUtils.setSquareSizeAndMargins(muteButton, muteButtonSize, 0, (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), 0);
        StoryUtils.setSquareSizeAndMargins(unmuteButton, muteButtonSize, 0, (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), 0);
    }

    private void onUnmuteClicked(View v) {
        if(analyticsListener != null) {
            analyticsListener.handleAction(info.id,"UNMUTE", "UNMUTE",  null, "ANDROID", false, false);
        }

        videoPlayer.unmute();
        muteButton.setVisibility(View.VISIBLE);
        unmuteButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing while either control already shows or either is missing. Otherwise it shows
     * play when paused, or shows pause when playing and hides it again after 2000 ms.
     */
    private void onViewClicked(View v) {
        if (playButton == null || pauseButton == null || playButton.getVisibility() == View.VISIBLE || pauseButton.getVisibility() == View.VISIBLE) {
            return;
        }

        if (!videoPlayer.isVideoPlaying()) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            playButton.bringToFront();
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            pauseButton.bringToFront();
            postDelayed(() -> this.hidePauseButton(), 2000);
        }
    }

    public void setupViews() {
        LayoutParams videoParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT
        );
        videoParams.gravity = Gravity.CENTER;

        int iconSize = (int) StoryUtils.dpToPx(40);

        // Fits the video to the screen width and centres it: for a 1080 x 2340 screen and a 1920 x
        // 1080 video, the scaled height is 1080 * 1080 / 1920 = 607 in integer math, so topOffset
        // is (2340 - 607) / 2 = 866. videoWidth must be non-zero whenever videoHeight is set.
        if (config.videoSettings.videoHeight != 0) {
            int screenHeight = StoryUtils.getScreenHeight();
            int screenWidth = StoryUtils.getScreenWidth();
            topOffset = (screenHeight - config.videoSettings.videoHeight * screenWidth / config.videoSettings.videoWidth) / 2;
        }

        // Play/Pause Buttons
        playButton = StoryUtils.createImageView(context, config.videoSettings.playButtonUrl, iconSize, Gravity.CENTER, 0, 0, 0, 0);
        if (playButton != null) {
            playButton.setOnClickListener(this::onPlayClicked);
        }
        pauseButton = StoryUtils.createImageView(context, config.videoSettings.pauseButtonUrl, iconSize, Gravity.CENTER, 0, 0, 0, 0);
        if (pauseButton != null) {
            pauseButton.setVisibility(View.GONE);
            pauseButton.setOnClickListener(this::onPauseClicked);
        }

        int muteButtonSize = iconSize;
        // Only these item types get the larger mute toggles, and only they have the toggles added
        // at all.
        List<String> whitelistedTypes = Arrays.asList("BOTTOMSHEET", "MODAL", "PIPVIDEO", "FULLPAGECONTENT");
        if(whitelistedTypes.contains(info.type)) {
            muteButtonSize = (int) StoryUtils.dpToPx(config.videoSettings.maxPipIconSize);
        }

        // Mute/Unmute Buttons
        int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        muteButton = StoryUtils.createImageView(context, config.videoSettings.muteUrl, muteButtonSize, gravity, 0, (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), 0);
        if (muteButton != null) {
            // Both toggles start invisible; the first rendered frame shows the one that matches
            // defaultMute.
            muteButton.setVisibility(View.INVISIBLE);
            muteButton.setOnClickListener(this::onMuteClicked);
        }
        unmuteButton = StoryUtils.createImageView(context, config.videoSettings.unmuteUrl, muteButtonSize, gravity, 0, (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), (int) StoryUtils.dpToPx(config.videoSettings.pipIconMargin), 0);
        if (unmuteButton != null) {
            unmuteButton.setVisibility(View.INVISIBLE);
            unmuteButton.setOnClickListener(this::onUnmuteClicked);
        }

        videoPlayer = new VideoTextureView(context, null, config.width == -1 && config.height == -1, info.type.equals("PIPVIDEO"), videoListener);
        videoPlayer.setHeightVideo(config.videoSettings.videoHeight);
        videoPlayer.setWidthVideo(config.videoSettings.videoWidth);
        videoPlayer.setLayoutParams(videoParams);

        String videoUrl = MediaInfo.getVideoUrl(config);

        // HLS streams play from their URL. Other sources play from the local cache file derived
        // from the URL, and nothing is set when the URL is null.
        if (MediaInfo.isHls(videoUrl)) {
            videoPlayer.setVideoURI(Uri.parse(videoUrl));
        } else {
            String path = StoryUtils.getVideoCachePath(context, videoUrl);
            if (videoUrl != null) videoPlayer.setVideoURI(Uri.fromFile(new File(path)));
        }

        videoPlayer.setClipToOutline(true);

        // Autoplay hides the play button at once; otherwise the button shows until playback
        // starts.
        if (config.videoSettings.autoplay) {
            videoPlayer.play();
            if(playButton != null)
            playButton.setVisibility(View.GONE);
        } else {
            if(playButton != null)
            playButton.setVisibility(View.VISIBLE);
        }


        addView(videoPlayer);


        // The loading animation loops until the player reports it is ready, and it comes back
        // whenever the player buffers.
        if (config.videoSettings.loadingLottie.isEmpty() == false) {
            lottieView = new LottieAnimationView(getContext());
            lottieView.setRepeatCount(ValueAnimator.INFINITE);

            LottieLoader.load(context, lottieView,config.videoSettings.loadingLottie);

            LayoutParams lottieParams = new LayoutParams(
                    (int) StoryUtils.dpToPx(config.videoSettings.loaderSize),
                    (int) StoryUtils.dpToPx(config.videoSettings.loaderSize)
            );
            lottieParams.gravity = Gravity.CENTER;
            lottieView.setLayoutParams(lottieParams);
            lottieView.playAnimation();
            addView(lottieView);
        }

        // With a header, the header is added hidden, and neither the play/pause buttons nor the
        // tap handler are added. Without one, the frame gets play/pause buttons and tap handling.
        // In both cases the mute toggles need showMuteButton and a listed type.
        if (config.videoSettings.showHeader) {
            if (headerView != null) addView(headerView);
            if (headerView != null) headerView.setVisibility(View.INVISIBLE);
            if (config.videoSettings.showMuteButton && muteButton != null && unmuteButton != null && whitelistedTypes.contains(info.type)) {
                addView(muteButton);
                addView(unmuteButton);
            }
        } else {
            if (playButton != null && pauseButton != null) {
                addView(playButton);
                addView(pauseButton);
            }
            if (config.videoSettings.showMuteButton && muteButton != null && unmuteButton != null && whitelistedTypes.contains(info.type)) {
                addView(muteButton);
                addView(unmuteButton);
            }

            setOnClickListener(this::onViewClicked);
        }

        videoPlayer.setVideoStatusListener(new VideoTextureView.VideoStatusListener() {
            @Override
            public void onReady() {
                View lottie = lottieView;
                if (lottie != null) {
                    lottie.setVisibility(GONE);
                }
            }

            @Override
            public void onBuffering() {
                View lottie = lottieView;
                if (lottie != null) {
                    lottie.setVisibility(VISIBLE);
                }
            }
        });

        videoPlayer.setOnPlayerListener(new Player.Listener() {

            @Override
            public void onRenderedFirstFrame() {
                Logger.log("[HLS] First Frame Rendered");
				
                try {
                    // The listener removes itself so these settings apply only on the first frame;
                    // any exception is printed and the views stay as they are.
                    videoPlayer.getExoPlayer().removeListener(this);
                    // The header appears here for every type except PIPVIDEO, whose header follows
                    // setState instead.
                    if (headerView != null && config.videoSettings.showHeader && !info.type.equals("PIPVIDEO")) {
                        headerView.setVisibility(VISIBLE);
                    }
                    if (playButton != null) {
                        playButton.setVisibility(View.GONE);
                    }
                    if (config.videoSettings.repeat) {
                        // repeat mode "all"
                        videoPlayer.getExoPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
                    }
                    // Mutes or unmutes to match defaultMute and shows the toggle that reverses
                    // that choice.
                    if (muteButton != null && unmuteButton != null) {
                        if (config.videoSettings.defaultMute) {
                            videoPlayer.mute();
                        } else {
                            videoPlayer.unmute();
                        }
                        muteButton.setVisibility(config.videoSettings.defaultMute ? View.GONE : View.VISIBLE);
                        unmuteButton.setVisibility(config.videoSettings.defaultMute ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Records visibility; only a PIPVIDEO item with a header changes anything on screen.
     */
    public void setState(boolean isVisible) {
        this.isVisible = isVisible;

        if(headerView == null) {
            return;
        }

        if(!info.type.equals("PIPVIDEO")) {
            return;
        }

        if(isVisible) {
            headerView.setVisibility(View.VISIBLE);
            // A header as tall as the screen does not raise topOffset; otherwise topOffset becomes
            // the larger of itself and the header height.
            if(headerView.getHeight() != StoryUtils.getScreenHeight()) {
                topOffset = Math.max(topOffset, headerView.getHeight());
            }
            if(muteButton != null && unmuteButton != null) {
                // The margin change is posted, so it runs on the UI thread after the work already
                // queued there.
                muteButton.post(this::updateMuteButtonsMargin);
            }
        } else {
            headerView.setVisibility(View.INVISIBLE);
            if(muteButton != null && unmuteButton != null) {
                muteButton.post(this::resetMuteMargins);
            }
        }

        // Redraws and re-measures so the new visibility and margins take effect.
        this.invalidate();
        this.requestLayout();
    }
}
