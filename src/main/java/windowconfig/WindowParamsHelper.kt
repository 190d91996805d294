package windowconfig

import android.os.Build
import android.view.WindowManager

/** Window attribute helpers. */
object WindowParamsHelper {
    /**
     * Sets how the window lays out around a display cutout: the value is one of
     * WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* (1 = short edges). Cutout modes
     * exist from API 28.
     */
    @JvmStatic
    fun setLayoutMode(params: WindowManager.LayoutParams, mode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = mode
        }
    }
}
