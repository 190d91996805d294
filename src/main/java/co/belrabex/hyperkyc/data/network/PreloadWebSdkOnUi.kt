/*
 * Forwards the context and preload flag unchanged to NetworkRepo.prefetchWebSDK.
 */
package co.belrabex.hyperkyc.data.network

import android.content.Context

fun preloadWebSdkOnUi(context: Context, shouldPreLoadWebSDK: Boolean) {
  NetworkRepo.prefetchWebSDK(context, shouldPreLoadWebSDK)
}
