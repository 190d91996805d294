/*
 * Gathers and uploads the screen's element map. collectElements walks the view tree from the decor
 * view on the calling thread and returns a JSON array through its callback. The task takes such an
 * array, a screenshot and the current screen name, POSTs them to /elements in doInBackground, then
 * runs onRestore on the main thread whether or not the upload worked.
 */
package app.task;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

import app.core.EmbeddedWidget;
import app.core.InsightsManager;
import app.api.ApiClient;
import app.player.JsonArrayCallback;
import app.story.Logger;

/**
 * Element picker upload: sends the screen's screenshot and its visible elements to the server,
 * then runs the restore action (the picker panel shows again).
 */
public class ElementRestoreTask extends AsyncTask<Void, Void, Void> {
    public final Activity activity;
    public final Runnable onRestore;
    public final Bitmap screenshot;
    public final JSONArray elements;
    public final String screenName;

    public ElementRestoreTask(Activity activity, Runnable onRestore, Bitmap screenshot, JSONArray elements) {
        this.activity = activity;
        this.onRestore = onRestore;
        this.screenshot = screenshot;
        this.elements = elements;
        // Read when the task is built, not when it runs, so a later screen change does not alter
        // the screen name sent.
        this.screenName = InsightsManager.getInstance().getCurrentScreen();
    }

    /** Lists the shown views of the activity that have a resource id, with their screen bounds. */
    public static void collectElements(Activity activity, JsonArrayCallback callback) {
        JSONArray array = new JSONArray();
        try {
            collect(activity.getWindow().getDecorView(), array);
        } catch (Exception e) {
            // A failure partway through keeps the elements already added, and the callback still
            // gets the array.
            e.printStackTrace();
        }
        // The callback runs synchronously on the caller's thread, before collectElements returns.
        callback.onArray(array);
    }

    private static void collect(View view, JSONArray array) throws Exception {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        Rect r = new Rect();
        // Only views with an id and some part visible are listed; r then holds the visible part in
        // global coordinates.
        if (view.getId() != View.NO_ID && view.getGlobalVisibleRect(r)) {
            String name = null;
            try {
                // An id with no resource entry throws NotFoundException and leaves name null, so
                // that view is not listed.
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
            if (name != null) {
                // An EmbeddedWidget with an elementId is listed under that id instead of its
                // resource name; a view named header is sent as clientElementId header with its
                // rect's left, top, width and height.
                array.put(new JSONObject()
                        .put("clientElementId", view instanceof EmbeddedWidget && ((EmbeddedWidget) view).elementId != null
                                ? ((EmbeddedWidget) view).elementId : name)
                        .put("clientFragmentId", "")
                        .put("isWidget", view instanceof EmbeddedWidget)
                        .put("position", new JSONObject().put("x", r.left).put("y", r.top)
                                .put("width", r.width()).put("height", r.height())));
            }
        }
        // Children are visited after their parent, depth first, so the array follows tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), array);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            JSONObject body = new JSONObject().put("screenName", screenName).put("elements", elements);
            if (screenshot != null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality 100 has no effect; the bytes go as one unwrapped
                // Base64 string.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, png);
                body.put("screenshot", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            }
            Logger.log("Elements sent: " + ApiClient.post("/elements", body).optJSONObject("data"));
        } catch (Exception e) {
            Logger.log("Element upload failed: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Runs after success or failure alike, since doInBackground catches every exception.
        if (onRestore != null) onRestore.run();
    }
}
