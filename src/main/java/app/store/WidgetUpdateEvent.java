/*
 * dispatch runs synchronously on the calling thread and reads the listener and the render
 * callbacks from InsightsManager at that moment.
 */
package app.store;

import org.json.JSONArray;

import app.core.InsightsManager;

/**
 * Widgets whose data changed on the server. Posted, it reaches the registered UpdateListener
 * and, when refresh is asked for, every widget's render callback.
 */
public class WidgetUpdateEvent {
    public interface UpdateListener {
        void onUpdate(JSONArray widgetIds);
    }

    public final JSONArray widgetIds;
    public final boolean notifyListener;
    public final boolean refreshWidgets;

    public WidgetUpdateEvent(JSONArray widgetIds) {
        // The one-argument form tells the listener only and refreshes no widgets.
        this(widgetIds, true, false);
    }

    public WidgetUpdateEvent(JSONArray widgetIds, boolean notifyListener, boolean refreshWidgets) {
        this.widgetIds = widgetIds;
        this.notifyListener = notifyListener;
        this.refreshWidgets = refreshWidgets;
    }

    public void dispatch() {
        InsightsManager im = InsightsManager.getInstance();
        // Skipped quietly when no listener is registered.
        if (notifyListener && im.getUpdateListener() != null) im.getUpdateListener().onUpdate(widgetIds);
        if (refreshWidgets) {
            // Loops over a copy, so callbacks added or removed meanwhile cannot break the
            // iteration; a failing callback is printed and the rest still run.
            for (app.core.EmbeddedWidget.RenderCallback cb : new java.util.ArrayList<>(im.getRenderCallbacks())) {
                try {
                    cb.onRendered();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
