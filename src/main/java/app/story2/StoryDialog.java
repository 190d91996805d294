/*
 * Full-screen dialog that plays a list of stories, each shown as a ViewPager2 of slides with one
 * progress bar per slide, a header, and a built overlay holding a call to action. It is the
 * StoryNavigator for its slide fragments: they call markWatched to start a slide's timed progress
 * animation, and a 100 ms poll moves to the next slide once the current bar reaches 100. Changing
 * slide re-runs tracking, progress bars and overlay, while changing story re-runs reload for
 * header, adapter and overlay. savedIndices holds the last shown slide per story id and decides
 * where a story resumes, and dismissing notifies the DismissListener and ends the insights
 * session.
 */
package app.story2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.textview.MaterialTextView;

import imaging.ImageTransformation;

import story.model.Action;
import story.model.AdData;
import story.model.AdResponse;
import story.model.LottieSettings;
import story.model.Slide;
import story.model.StoryRequest;

import tracking.EventTracker;

import app.core.R;
import app.core.EventCampaignTrigger;
import app.core.FlowManager;
import app.core.InsightsManager;
import app.core.LayoutIds;
import app.core.PushNotificationHelper;
import app.core.StringIds;
import app.core.ViewIds;

import app.player.StoryUtils;
import app.player.ViewBuilder;

import app.story.DrawableFactory;
import app.story.SurveyStyle;

import app.store.StoryViewSaveTask;

import events.EventBus;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StoryDialog extends Dialog implements StoryNavigator {
    public List<StoryRequest> stories;
    public int storyIndex;
    public LottieSettings config;
    /**
     * Replaced by the constructor's map. It is keyed by story id, and each value is the slide
     * index to resume after.
     */
    public Map<String,Integer> savedIndices = new HashMap<>();
    public LinearLayout progressContainer;
    public MaterialTextView title;
    public ImageView storyImage;
    public ImageView closeButton;
    public FrameLayout overlayContainer;
    public View overlayView;
    public ViewPager2 pager;
    /**
     * The polling task last posted by startTicker, which stopTicker uses to remove it.
     */
    public Runnable progressTicker;
    /**
     * Animator for the current slide's bar. pauseStory and resumeStory act on it, and each
     * markWatched replaces it.
     */
    public ObjectAnimator progressAnimator;
    public Handler handler = new Handler();
    public final StoryWidget.DismissListener dismissListener;
    /**
     * Ids of slides already marked watched, so setupProgressBars restarts a revisited slide's
     * progress without waiting for its media.
     */
    public HashMap<String, Boolean> watchedSlides = new HashMap<>();
    /**
     * A no-op transformer, so pages swap without any per-page animation.
     */
    public final ViewPager2.PageTransformer pageTransformer = (page, position) -> {};

    public StoryDialog(Context context, List<StoryRequest> stories, int storyIndex, LottieSettings config, Map<String,Integer> savedIndices, StoryWidget.DismissListener dismissListener) {
        super(context, StringIds.storyDialogTheme);
        this.stories = stories;
        this.storyIndex = storyIndex;
        this.config = config;
        this.savedIndices = savedIndices;
        this.dismissListener = dismissListener;
        // The session flag is set on construction and cleared in dismiss.
        InsightsManager.setSessionActive(true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.storyDialog);

        overlayContainer = findViewById(ViewIds.overlayContainer);
        pager = findViewById(ViewIds.storyPager);
        pager.setPageTransformer(pageTransformer);
        pager.setUserInputEnabled(false); // disable swipe
        storyImage = findViewById(ViewIds.storyImage);
        title = findViewById(ViewIds.storyTitle);
        closeButton = findViewById(ViewIds.closeButton);
        progressContainer = findViewById(ViewIds.progressContainer);
        try {
            // reload must follow every view lookup above, since header, adapter and overlay all
            // use those views.
            reload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.story_slide_up);
        getWindow().getDecorView().startAnimation(slideUp);
        // ---- Close button ----
        closeButton.setOnClickListener(this::onCloseClicked);

    }

    /**
     * updateCta reads the pager's current item, so it must run after setupAdapter has set the
     * starting slide.
     */
    public final void reload(){
        bindHeader();
        setupAdapter();
        updateCta();
    }

    /**
     * Bars are children of progressContainer in slide order, so the pager index picks the bar.
     * Returns null until setupProgressBars has added enough bars.
     */
    public final ProgressBar currentProgressBar() {
        int i = pager.getCurrentItem();
        if(progressContainer !=null && i < progressContainer.getChildCount()) {
            return (ProgressBar) progressContainer.getChildAt(i);
        }
        return null;
    }

    public final Slide currentSlide() {
        int index = pager.getCurrentItem();
        return currentStory().slides.get(index);
    }

    public final StoryRequest currentStory() {
        return stories.get(storyIndex);
    }
    private void onCloseClicked(View v) {
        dismiss();
    }

    public final void trackSlideShown() {
        String storyId = currentStory().id;
        // The last argument is true only on the final slide, for example at index 4 of 5. The
        // index is also posted on EventBus in a StoryViewSaveTask.
        EventTracker.track(storyId,currentSlide().slideId,"show","",currentStory().slides.size() == pager.getCurrentItem()+1);
        EventBus.post(new StoryViewSaveTask(storyId,pager.getCurrentItem()));
    }

    /**
     * Rebuilds the overlay for the current slide from its overlayLayout, removing the old one
     * first so only one sits in the container. Every action from the built view is routed to
     * onCtaClick, whatever its arguments. If no Activity is found, the old overlay stays in place.
     */
    public final void updateCta() {
        int slideIndex = pager.getCurrentItem();
        StoryRequest request = stories.get(storyIndex);
        Slide slide = request.slides.get(slideIndex);
        AdResponse response = new AdResponse();
        response.id = slide.slideId;
        response.root = slide.overlayLayout;
        Activity activity = EventCampaignTrigger.findActivity(getContext());
        if(activity == null){
            return;
        }
        overlayContainer.removeView(overlayView);
        overlayView = ViewBuilder.buildView(activity,response, new FlowManager.ActionListener() {
            @Override
            public void handleAction(String campaignId, String screenId, String dataId, String actionType, String payload, boolean isCTA, boolean isPii) {
                onCtaClick();
            }
        });
        if(overlayView !=null){
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The overlay is pinned bottom-centre at its own wrapped size.
            overlayView.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.CENTER));
            overlayContainer.addView(overlayView);
            DrawableFactory.attachView(overlayView);
        }
    }
    
    public void bindHeader() {
        try {
            StoryRequest story = stories.get(storyIndex);
            AdData adData = new AdData();

            // A blank AdData is passed, with config.textConfig giving the text style.
            ViewBuilder.styleTextView(title.getContext(),adData,config.textConfig,title,story.title,true);
            String imageUrl = story.imageUrl;
            Glide.with(closeButton.getContext().getApplicationContext())
                    .load(config.closeIconUrl)
                    .into(closeButton);
            Glide.with(storyImage.getContext().getApplicationContext())
                    .load(imageUrl)
                    .transform(new ImageTransformation())
                    .into(storyImage);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupAdapter() {
        StoryRequest request = currentStory();
        // resume after the last saved slide, wrapping to the first one
        int startingIndex;
        if(savedIndices.containsKey(request.id)){
            startingIndex = savedIndices.get(request.id);
        }else{
            startingIndex = -1;
        }
        // Example: a saved index of 2 with 5 slides resumes at 3. A saved index of 4 (the last) or
        // higher wraps to 0. With no saved entry the index starts at -1 and opens slide 0.
        if(request.slides.size() -1 > startingIndex){
            startingIndex = startingIndex + 1;
        }else{
            startingIndex = 0;
        }
        Activity activity =EventCampaignTrigger.findActivity(getContext());
        // The found Activity is cast to FragmentActivity, which FragmentStateAdapter requires.
        SlideAdapter adapter = new SlideAdapter((FragmentActivity)activity, stories.get(storyIndex).slides,config,this,request);
        pager.setAdapter(adapter);
        // The current item is set before setupProgressBars, so the bars before the starting slide
        // are filled.
        pager.setCurrentItem(startingIndex);
        setupProgressBars();
        trackSlideShown();
    }

    /**
     * Polls every 100 ms. When the current bar reaches 100 it calls nextPage, which rebuilds the
     * bars and starts a new ticker, and this one stops re-posting.
     */
    public final void startTicker() {
        // schedule the ticker
        progressTicker = new Runnable() {
            @Override
            public void run() {
                ProgressBar bar = currentProgressBar();
                if (bar != null && bar.getProgress() >= 100) {
                    nextPage();
                } else {
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.post(progressTicker);
    }

    public final void stopTicker() {
        if(progressTicker != null) {
            handler.removeCallbacks(progressTicker);
            progressTicker = null;
        }
    }

    public final void setupProgressBars() {
        progressContainer.removeAllViews();
        stopTicker();
        int total = stories.get(storyIndex).slides.size();
        double widthPerSeg =  computeProgressWidth(total);
        double gap = StoryUtils.dpToPx(6.0F);
        for (int i = 0; i < total; i++) {
            ProgressBar progressBar = new ProgressBar(getContext(), null,
                    android.R.attr.progressBarStyleHorizontal);

            // The filled part is white on a grey track.
            int fg = Color.parseColor("#ffffff");
            int bg = Color.parseColor("#898989");
            SurveyStyle.tintProgress(progressBar, fg);
            SurveyStyle.tintProgressBackground(progressBar, bg);

            int widthPx = (int) widthPerSeg;
            int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthPx, heightPx);
            if (i < total - 1) { // add margin except last
                lp.setMargins(0,0,(int)gap,0);
            }
            progressBar.setLayoutParams(lp);

            // add to container
            progressContainer.addView(progressBar);
            // Slides before the current one show as complete. The current and later ones stay
            // empty until markWatched animates the current bar.
            if(i < pager.getCurrentItem()){
                progressBar.setProgress(100);
            }else {
                progressBar.setProgress(0);
            }
        }
        startTicker();
        // A slide watched before restarts its animation at once instead of waiting for its
        // fragment to report loading.
        if(watchedSlides.containsKey(currentSlide().slideId)){
            markWatched();
        }
    }


    /**
     * Reverses pauseStory: header, bars, close button and overlay fade back in, the paused
     * animator continues where it stopped, and polling restarts.
     */
    @Override
    public void resumeStory() {
        fadeIn(title);
        fadeIn(storyImage);
        fadeIn(progressContainer);
        fadeIn(closeButton);
        fadeIn(overlayView);

        if (progressAnimator != null && progressAnimator.isPaused()) {
            progressAnimator.resume();
        }
        startTicker();
    }

    /**
     * Hides the header, bars, close button and overlay and freezes progress. With the ticker
     * stopped, the slide cannot advance while paused.
     */
    @Override
    public void pauseStory() {
        fadeOut(title);
        fadeOut(storyImage);
        fadeOut(progressContainer);
        fadeOut(closeButton);
        fadeOut(overlayView);
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.pause();
        }
        stopTicker();
    }

    @Override
    public void closeStory() {
        dismiss();
    }

    /**
     * Past the last story the dialog closes instead of wrapping.
     */
    @Override
    public void nextStory() {
        if(storyIndex < stories.size() -1){
            storyIndex = storyIndex + 1;
            reload();
        }else {
            dismiss();
        }
    }

    /**
     * Going back from the first story closes the dialog.
     */
    @Override
    public void previousStory() {
        if(storyIndex > 0){
            storyIndex = storyIndex - 1;
            reload();
        }else {
            dismiss();
        }
    }

    /**
     * Fragments call this once their media shows. It records the slide and animates its bar from 0
     * over the slide's duration.
     */
    @Override
    public void markWatched() {
        watchedSlides.put(currentSlide().slideId,true);
        animateProgress(currentProgressBar(), currentSlide());
    }

    /**
     * Moves without smooth scrolling, then refreshes tracking, bars and overlay in that order.
     * From the last slide it hands over to nextStory.
     */
    @Override
    public void nextPage() {
        int current = pager.getCurrentItem();
        if (pager.getAdapter() != null && current < pager.getAdapter().getItemCount() - 1) {
            pager.setCurrentItem(current+1,false);
            trackSlideShown();
            setupProgressBars();
            updateCta();
        } else {
            nextStory();
        }
    }

    @Override
    public void previousPage() {
        int current = pager.getCurrentItem();
        if (current > 0) {
            pager.setCurrentItem(current-1,false);
            trackSlideShown();
            setupProgressBars();
            updateCta();
        } else {
            previousStory();
        }
    }

    /**
     * Dispatches on the type of the first BUTTON action in the slide's overlay tree, and unknown
     * types do nothing extra. For any type, a click is then tracked with the action's effect as
     * label and the dialog closes. Only a slide with no action returns early without either.
     */
    @Override
    public void onCtaClick() {
        Action action = findAction(currentSlide().overlayLayout);
        if (action == null) {
            return;
        }
        String type = action.action;
        String payload = action.target;
        String ctaLabel = action.effect;
        String platform = action.platform;
        Activity activity = EventCampaignTrigger.findActivity(getContext());

        if(type != null){
            switch (type){
                case "REDIRECT": {
                    // The payload is opened as a VIEW intent only for ANDROID actions when an
                    // Activity was found.
                    if(payload!=null && platform.equals("ANDROID")){
                        try {
                            InsightsManager.getInstance().onRedirect();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(payload));
                            if(activity != null){
                                activity.startActivity(intent);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;}
                case "REQUEST_PUSH_PERMISSION": {
                    if(payload!=null){
                        try {
                            Activity currentActivity = EventCampaignTrigger.findActivity(getContext());
                            PushNotificationHelper.requestPermission(currentActivity);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;}
                case "COPY_TEXT": {
                    if(payload!=null){
                        try {
                            // The payload is a JSON object: copyText goes to the clipboard and
                            // copyToast is shown as a toast.
                            JSONObject copyData = new JSONObject(payload);
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Narrato", copyData.getString("copyText"));
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, copyData.getString("copyToast"), Toast.LENGTH_LONG).show();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case "REDIRECT_TO_SETTINGS": {
                    if(payload!=null){
                        try {
                            Activity currentActivity = EventCampaignTrigger.findActivity(getContext());
                            PushNotificationHelper.openNotificationSettings(currentActivity);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case "CALLBACK":{
                    if(payload!=null && platform.equals("ANDROID")){
                        try {
                            // Every key of the JSON payload is copied as a string into the map
                            // given to the widget listener. With no listener, nothing is sent.
                            JSONObject params = new JSONObject(payload);
                            if(InsightsManager.getInstance().getWidgetListener() !=null){
                                HashMap<String, String> map = new HashMap<String, String>();
                                for (Iterator<String> iter = params.keys(); iter.hasNext();) {
                                    String key = iter.next();
                                    map.put(key, params.getString(key));
                                }
                                InsightsManager.getInstance().getWidgetListener().onCallback(map);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;}
            }
        }
        EventTracker.track(currentStory().id,currentSlide().slideId,"click",ctaLabel,false);
        dismiss();
    }

    /**
     * Depth-first search: a BUTTON node returns its onAction, otherwise children are searched in
     * order and the first non-null result wins.
     */
    public Action findAction(AdData data){
        if(data.layoutType.equals("BUTTON")){
            return data.onAction;
        }
        for(AdData ad : data.layouts){
            Action found = findAction(ad);
            if(found!=null){
                return found;
            }
        }
        return null;
    }

    /**
     * Drives the bar's progress from 0 to 100 linearly over slide.duration ms. For example, a 5000
     * ms slide gains 1 point every 50 ms, and the ticker then sees 100 and advances.
     */
    public final void animateProgress(ProgressBar bar, Slide slide) {
        progressAnimator = ObjectAnimator.ofInt(bar, "progress", 0, 100);
        progressAnimator.setDuration(slide.duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /**
     * Pauses progress, notifies the DismissListener, clears the session flag and stops polling.
     * Any exception in these steps is caught and printed.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
            if (progressAnimator != null) {
                progressAnimator.pause();
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            InsightsManager.setSessionActive(false);
            stopTicker();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same refresh order as nextPage and previousPage, for a jump to any index in the
     * current story.
     */
    public void showPage(int index) {
        pager.setCurrentItem(index,false);
        trackSlideShown();
        setupProgressBars();
        updateCta();
    }

    /**
     * Always animates from 0 to 1 over 300 ms. A null view, such as a missing overlay, is ignored.
     */
    public final void fadeIn(View v) {
        if (v == null) return;
        ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
                .setDuration(300)
                .start();
    }

    public final void fadeOut(View v) {
        if (v == null) return;
        ObjectAnimator.ofFloat(v, "alpha", 1f, 0f)
                .setDuration(300)
                .start();
    }

    /**
     * Example: a 1080 px window, 4 slides, and 6 dp = 18 px gaps give (1080 - 54) / 4 = 256.5,
     * truncated to 256 px by the caller.
     */
    public final double computeProgressWidth(int total) {
        // With a single slide there are no gaps, so the one bar spans the whole window width.
        double screenWidth = StoryUtils.getWindowWidth(getContext(),0);
        double totalWidth = screenWidth - (double) StoryUtils.dpToPx(6.0F) * (total - 1);
        return totalWidth / total;
    }
}
