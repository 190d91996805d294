/*
 * Final step in showing a flow. When given a view, it makes the view current, posts its display to
 * the main thread and arms the campaign timeout. When there is no view, or the manager is paused,
 * it clears the flow showing flag and frees the sound player instead.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import story.model.AdResponse;

import app.task.DelayedAction;
import app.task.TaskScheduler;

import app.player.SoundEffectPlayer;
import app.player.VibrationHelper;

public class FlowShowCallback implements ViewManager.PresentCallback {
    public final ViewManager.FlowEventListener listener;
    public final AdResponse adResponse;

    public FlowShowCallback(ViewManager.FlowEventListener eventListener, AdResponse adResponse) {
        this.listener = eventListener;
        this.adResponse = adResponse;
    }

    @Override
    public void present(ViewManager.PresentableView view, SoundEffectPlayer soundEffectPlayer, VibrationHelper vibrationHelper) {
        // The progress dialog is closed in both branches, before the view is checked.
        ViewManager.getInstance().dismissProgressDialog();
        if (view != null && !InsightsManager.getInstance().isPaused()) {
            ViewManager.getInstance().currentView = view;
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new ShowRunnable( this,soundEffectPlayer, vibrationHelper));
            // A timeout of zero or less arms nothing. When the task fires, it sends whatever view
            // is current an internal timer call with no action. That dismisses the view and runs
            // the campaign's timeout action.
            if(adResponse.timeout >0) {
                ViewManager.getInstance().timeoutTask = new DelayedAction(()->{
                    if(ViewManager.getInstance().currentView == null){
                        return;
                    }
                    ViewManager.getInstance().currentView.handleAction(adResponse.id,null,null,null,null,true,true);
                }, adResponse.timeout);
                TaskScheduler.post(ViewManager.getInstance().timeoutTask);
            }
        }
        else {
            InsightsManager.getInstance().setFlowShowing(false);
            if (soundEffectPlayer != null) soundEffectPlayer.release();
        }
    }
}
