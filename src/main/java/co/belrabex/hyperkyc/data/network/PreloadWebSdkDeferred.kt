/*
 * Suspends while preloadWebSdkOnUi runs inside onUI, so callers can await the preload.
 */
package co.belrabex.hyperkyc.data.network

import android.content.Context
import co.belrabex.hyperkyc.utils.extensions.onUI

suspend fun preloadWebSdkDeferred(context: Context, shouldPreLoadWebSDK: Boolean) {
  onUI { preloadWebSdkOnUi(context, shouldPreLoadWebSDK) }
}
