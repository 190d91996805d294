/*
 * Row holder for a story's furthest viewed slide index and its update time.
 */
package app.store;

public class StoryView {

    public String storyId;

    public Integer lastViewedSlideIndex;

    public Long lastUpdated;
}
