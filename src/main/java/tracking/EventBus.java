package tracking;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.store.WidgetUpdateEvent;

/**
 * The SDK's one dispatcher: a task runs on AsyncTask's thread pool, a Runnable on the main thread,
 * and a widget update goes to the registered update listener.
 */
public class EventBus {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void post(Object event) {
        if (event instanceof AsyncTask) {
            // Every posted task takes Void params: an empty Void[] keeps doInBackground's cast valid.
            ((AsyncTask) event).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new Void[0]);
        } else if (event instanceof Runnable) {
            new Handler(Looper.getMainLooper()).post((Runnable) event);
        } else if (event instanceof WidgetUpdateEvent) {
            ((WidgetUpdateEvent) event).dispatch();
        }
    }
}
