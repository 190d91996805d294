/*
 * Records how far a story has been viewed, off the main thread, so that progress only moves
 * forward. It inserts a first row for an unseen story and otherwise updates only when the new
 * slide index is larger.
 */
package app.store;

import android.os.AsyncTask;

import app.core.InsightsManager;

public class StoryViewSaveTask extends AsyncTask<Void, Void, Void> {
    public String storyId;
    public Integer lastViewedSlideIndex;

    public StoryViewSaveTask(String storyId, Integer lastViewedSlideIndex) {
        this.storyId = storyId;
        this.lastViewedSlideIndex = lastViewedSlideIndex;
    }

    @Override
    public Void doInBackground(Void... args) {
        InsightsManager mInsightsObj = InsightsManager.getInstance();
        // Without a user database, nothing is saved.
        if (mInsightsObj.getUserDatabase() == null) {
            return null;
        }

        try {
            StoryViewDao storyViewDao = mInsightsObj.getUserDatabase().storyViewDao();
            StoryView existingEntry = storyViewDao.findByStoryId(this.storyId);
            // A first view stores the given index as is, even when that index is null.
            if (existingEntry == null) {
                StoryView entry = new StoryView();
                entry.storyId = this.storyId;
                entry.lastViewedSlideIndex = this.lastViewedSlideIndex;
                entry.lastUpdated = System.currentTimeMillis();
                storyViewDao.insertAll(entry);
            } else {
                // Example: with 2 stored and 5 given, the row is updated with the current time;
                // with 1 or 2 given, it is left alone. If either index is null, the row is never
                // changed.
                if (this.lastViewedSlideIndex != null && existingEntry.lastViewedSlideIndex != null &&
                        this.lastViewedSlideIndex > existingEntry.lastViewedSlideIndex) {
                    storyViewDao.updateViewState(this.storyId, this.lastViewedSlideIndex, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
