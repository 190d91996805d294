package app.task;

import android.os.AsyncTask;

/**
 * Waits delayMillis off the main thread, then runs the action on the main thread unless the task
 * was cancelled meanwhile.
 */
public class DelayedAction extends AsyncTask<Void, Void, Void> {
    public final Runnable action;
    public final long delayMillis;

    public DelayedAction(Runnable action, long delayMillis) {
        this.action = action;
        this.delayMillis = delayMillis;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (delayMillis > 0) Thread.sleep(delayMillis);
        } catch (InterruptedException ignored) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (!isCancelled() && action != null) action.run();
    }
}
