/*
 * Shows the manager's current view on the main thread. If an event listener exists, it then
 * reports the view as shown and starts sound and vibration. Any exception clears the showing flag
 * and the current view, so launchFlow can accept a later flow.
 */
package app.core;

import app.player.SoundEffectPlayer;
import app.player.VibrationHelper;

public class ShowRunnable implements Runnable {
    public final FlowShowCallback outer;
    public final SoundEffectPlayer player;
    public final VibrationHelper vibrator;

    public ShowRunnable(FlowShowCallback outer, SoundEffectPlayer player, VibrationHelper vibrator) {
        this.outer = outer;
        this.player = player;
        this.vibrator = vibrator;
    }

    @Override
    public void run() {
        try {
            ViewManager.getInstance().currentView.show();
            if (outer.listener != null) {
                outer.listener.onShown(outer.adResponse.id);
                player.play();
                vibrator.playVibration();
            }
        } catch (Exception e) {
            e.printStackTrace();
            InsightsManager.getInstance().setFlowShowing(false);
            ViewManager.getInstance().currentView = null;
        }


    }
}
