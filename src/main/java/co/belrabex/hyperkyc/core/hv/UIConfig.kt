package co.belrabex.hyperkyc.core.hv

import android.content.Context
import co.belrabex.hyperkyc.core.hv.models.HSUIConfig

/** The UI config the screens use, set by the prefetch or restored after recreation. */
@Volatile
var currentUIConfig: HSUIConfig? = null
    private set

@Suppress("UNUSED_PARAMETER")
fun setUIConfig(context: Context, config: HSUIConfig) {
    currentUIConfig = config
}
