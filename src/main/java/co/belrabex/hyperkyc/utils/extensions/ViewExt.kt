/*
 * View helpers: a top/bottom margin pair, dp-to-pixel conversion by the system display density,
 * and marking an activity's window secure.
 */
package co.belrabex.hyperkyc.utils.extensions

import android.app.Activity
import android.content.res.Resources
import android.view.WindowManager
import kotlin.math.roundToInt

data class Margin(val top: Int = 0, val bottom: Int = 0)

val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

fun Activity.makeSecure() {
    window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
}
