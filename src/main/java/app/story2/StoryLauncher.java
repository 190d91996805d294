/*
 * Two paths lead to a StoryDialog. launch fetches a single story by id and opens it at index 0.
 * open, also used by the story tray, loads the saved slide positions with StoryViewLoadTask before
 * showing the dialog. fetchStories runs the POST on the AsyncTask thread pool and delivers the
 * parsed stories and LottieSettings on the main thread.
 */
package app.story2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.core.EventCampaignTrigger;
import app.api.ApiClient;
import app.story.Logger;
import app.store.StoryViewLoadTask;
import story.model.LottieSettings;
import story.model.StoryRequest;

/**
 * Opens stories in a StoryDialog: fetches them by id from the server, loads the slide each was
 * left on, and shows the dialog.
 */
public class StoryLauncher {

    /**
     * Called on the main thread from onPostExecute, and only when the request succeeded.
     */
    public interface StoriesCallback {
        void onStories(List<StoryRequest> stories, LottieSettings settings);
    }

    public static void launch(Context context, String id, String name) {
        Activity activity = EventCampaignTrigger.findActivity(context);
        // No activity or no id means nothing is fetched.
        if (activity == null || id == null) return;
        Logger.log("Launching story " + name);
        List<String> ids = new ArrayList<>();
        ids.add(id);
        fetchStories(ids, (stories, settings) -> {
            // An empty result opens nothing; no dismiss listener is passed, so no host is told
            // when this dialog closes.
            if (!stories.isEmpty()) open(activity, stories, 0, settings, null);
        });
    }

    public static void open(Activity activity, List<StoryRequest> stories, int index, LottieSettings settings,
                            StoryWidget.DismissListener listener) {
        new StoryViewLoadTask(stories, saved -> {
            // The activity may have finished while the task ran; the dialog is then not shown.
            if (!activity.isFinishing()) new StoryDialog(activity, stories, index, settings, saved, listener).show();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** POSTs the ids to /stories; the reply's data holds the stories and the loader settings. */
    public static void fetchStories(Collection<String> ids, StoriesCallback callback) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                try {
                    // Any failure, including a reply without a data object, makes this return
                    // null.
                    return ApiClient.post("/stories", new JSONObject().put("storyIds", new JSONArray(ids))).getJSONObject("data");
                } catch (Exception e) {
                    Logger.log("Story fetch failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject data) {
                // A failed fetch never reaches the callback, so callers get no call at all on
                // error.
                if (data == null) return;
                List<StoryRequest> stories = new ArrayList<>();
                JSONArray arr = data.optJSONArray("stories");
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject s = arr.optJSONObject(i);
                    // Entries that are not objects are skipped, so the list can be shorter than
                    // the array.
                    if (s != null) stories.add(new StoryRequest(s));
                }
                JSONObject lottie = data.optJSONObject("lottieSettings");
                // Without lottieSettings in the reply, default LottieSettings are passed, so
                // settings is never null.
                callback.onStories(stories, lottie != null ? new LottieSettings(lottie) : new LottieSettings());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
