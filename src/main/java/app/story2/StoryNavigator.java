package app.story2;

/**
 * What a slide asks of the story player: gestures, media readiness and the CTA.
 */
public interface StoryNavigator {
    void resumeStory();

    void pauseStory();

    void closeStory();

    void nextStory();

    void previousStory();

    void markWatched();

    void nextPage();

    void previousPage();

    void onCtaClick();
}
