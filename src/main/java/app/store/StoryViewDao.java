/*
 * Contract for storing per-story view progress, updating it, and looking it up by one or many ids.
 */
package app.store;

import java.util.List;

public interface StoryViewDao {
    void insertAll(StoryView... views);

    void updateViewState(String storyId, Integer nextIndex, Long lastUpdated);

    StoryView findByStoryId(String storyId);

    List<StoryView> findByStoryIds(List<String> storyIds);
}
