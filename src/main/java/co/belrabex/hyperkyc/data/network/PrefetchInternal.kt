/*
 * Calls NetworkRepo.init with the context first, then runs the prefetch body inside onIO, whose
 * block supplies the CoroutineScope that the body's async calls need.
 */
package co.belrabex.hyperkyc.data.network

import android.content.Context
import co.belrabex.hyperkyc.utils.extensions.onIO

internal suspend fun prefetchInternal(
  preLoadAll: Boolean,
  context: Context,
  appId: String,
  workflowId: String,
  languageCode: String,
  shouldPreLoadWebSDK: Boolean
) {
  NetworkRepo.init(context)
  onIO { prefetchInternalBody(preLoadAll, context, appId, workflowId, languageCode, shouldPreLoadWebSDK) }
}
