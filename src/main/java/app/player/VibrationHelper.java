/*
 * Plays haptic waveforms through the system Vibrator, driven by a HapticAction config. Both
 * constructors store the vibrator and config only when haptics are enabled and the permission
 * check passes. Otherwise both stay null and playVibration and cancelVibration do nothing.
 * Playback also does nothing below API 29. Every failure is printed and swallowed.
 */
package app.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import story.model.AdResponse;
import story.model.HapticAction;

public class VibrationHelper {
    public Vibrator vibrator;
    public HapticAction vibrationConfig;

    /**
     * Reads the config from adResponse.haptic. A null response or a disabled config leaves the
     * helper inert.
     */
    public VibrationHelper(Context context, AdResponse adResponse) {
        if (adResponse != null) {
            try {
                HapticAction hapticAction = adResponse.haptic;
                if (hapticAction != null && hapticAction.enabled && hasVibratePermission(context)) {
                    this.vibrator = context.getSystemService(Vibrator.class);
                    this.vibrationConfig = adResponse.haptic;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels only when a config and vibrator were set up, so calling it on an inert helper is
     * harmless.
     */
    public void cancelVibration() {
        try {
            HapticAction hapticAction = this.vibrationConfig;
            if (hapticAction != null && hapticAction.enabled && this.vibrator != null) {
                this.vibrator.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasVibratePermission(Context context) {
        // Below API 29, permission is assumed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context.checkSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void playVibration() {
        try {
            HapticAction hapticAction = this.vibrationConfig;
            if (hapticAction != null && hapticAction.enabled) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || this.vibrator == null) {
                    return;
                }
                // A repeat index of 1 loops the pattern from the second timing onward, and -1
                // plays it once. Mismatched timing and amplitude arrays make createWaveform throw,
                // which is caught.
                VibrationEffect effect = VibrationEffect.createWaveform(hapticAction.timings, hapticAction.amplitudes, hapticAction.repeat ? 1 : -1);
                if (effect != null) {
                    this.vibrator.vibrate(effect);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as the AdResponse constructor, but it takes the HapticAction directly.
     */
    public VibrationHelper(Context context, HapticAction hapticAction) {
        if (hapticAction != null) {
            try {
                if (hapticAction.enabled && hasVibratePermission(context)) {
                    this.vibrator = context.getSystemService(Vibrator.class);
                    this.vibrationConfig = hapticAction;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
