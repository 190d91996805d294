/*
 * Feeds a ViewPager2 with one SlideFragment per slide of a single story. Each fragment is wired to
 * the shared navigator and Lottie loading settings. The story request is kept so that a fragment's
 * video-watched callback can report the story id and slide id to EventTracker.
 */
package app.story2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import tracking.EventTracker;

import story.model.LottieSettings;
import story.model.Slide;
import story.model.StoryRequest;

import java.util.List;

public class SlideAdapter extends FragmentStateAdapter {

    public List<Slide> slides;
    public StoryNavigator listener;
    public StoryRequest  story;
    public final LottieSettings config;

    public SlideAdapter(FragmentActivity fragmentActivity, List<Slide> slides, LottieSettings config, StoryNavigator listener, StoryRequest story){
        super(fragmentActivity);
        this.slides = slides;
        this.listener = listener;
        this.config = config;
        this.story = story;
    }

    @Override
    public Fragment createFragment(int position) {
        // The callback captures position, so each fragment reports its own slide. Nothing is
        // tracked once story, slides or that slide is null.
        SlideFragment fragment =  SlideFragment.newInstance(slides.get(position), new VideoWatchedListener() {
            @Override
            public void onWatched(String duration) {
                if(story != null && slides !=null && slides.get(position) != null){
                    EventTracker.track(story.id,slides.get(position).slideId,"videoWatched",duration,false);
                }
            }
        });
        fragment.setListener(listener);
        fragment.setLottieSettings(config);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The page count follows the list given at construction.
        return slides.size();
    }
}
