/*
 * Holds the flow, its listener and the visible instance in static fields. setFlow must therefore
 * run before the activity starts, or onCreate finds nothing to show and finishes.
 */
package so.plotline.insights.FlowViews.FullPageDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.core.ViewManager;
import app.player.ViewBuilder;
import story.model.AdResponse;

/**
 * Shows an ACTIVITY campaign full screen. ViewManager hands the campaign and its listener over
 * through setFlow before starting the activity; back reports a closing action.
 */
public class FlowActivity extends Activity {
    public static AdResponse flow;
    public static ViewManager.ActionListener actionListener;
    public static FlowActivity current;

    public static void setFlow(AdResponse response, ViewManager.ActionListener listener) {
        flow = response;
        actionListener = listener;
    }

    public static boolean isShowing() {
        return current != null && !current.isFinishing();
    }

    public static void dismiss() {
        if (current != null) current.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there is no flow, or the builder cannot make a view, the activity ends at once
        // without being recorded as current.
        View content = flow == null ? null : ViewBuilder.buildView(this, flow, actionListener);
        if (content == null) {
            finish();
            return;
        }
        current = this;
        FrameLayout frame = new FrameLayout(this);
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(frame);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (actionListener != null && flow != null) {
            // Runs after super.onBackPressed has started finishing the activity and reports with
            // the flow's id. flow and actionListener stay set afterwards.
            actionListener.handleAction(flow.id, null, null, null, null, false, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checking identity keeps a newer instance, already stored in current, from being cleared
        // when an older one is destroyed.
        if (current == this) current = null;
    }
}
