/*
 * Loads saved slide progress for a batch of story requests off the main thread. It hands a map
 * from story id to slide index to the listener on the main thread.
 */
package app.store;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.InsightsManager;
import story.model.StoryRequest;

public class StoryViewLoadTask extends AsyncTask<Void, Void, Map<String, Integer>> {

    public interface ResultListener {
        void onResult(Map<String, Integer> states);
    }

    public final List<StoryRequest> requests;
    public final ResultListener listener;

    public StoryViewLoadTask(List<StoryRequest> requests, ResultListener listener) {
        this.requests = requests;
        this.listener = listener;
    }

    @Override
    public Map<String, Integer> doInBackground(Void... args) {
        try {
            List<String> requestStoryIds = new ArrayList<>();
            for (StoryRequest req : this.requests) {
                requestStoryIds.add(req.id);
            }
            List<StoryView> storyViews = InsightsManager.getInstance().getUserDatabase()
                    .storyViewDao().findByStoryIds(requestStoryIds);
            if (storyViews == null) {
                return new HashMap<>();
            }

            Map<String, Integer> viewStates = new HashMap<>();
            for (StoryView storyView: storyViews) {
                viewStates.put(storyView.storyId, storyView.lastViewedSlideIndex);
            }
            return viewStates;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    @Override
    public void onPostExecute(Map<String, Integer> stringIntegerMap) {
        super.onPostExecute(stringIntegerMap);
        // With a null listener, the result is dropped.
        if (listener != null) {
            listener.onResult(stringIntegerMap);
        }
    }
}
