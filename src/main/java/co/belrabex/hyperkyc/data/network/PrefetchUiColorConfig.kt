/*
 * Derives the application cache directory from the context, forwards it to
 * NetworkRepo.prefetchUIColorConfig, and returns that call's nullable result.
 */
package co.belrabex.hyperkyc.data.network

import android.content.Context
import co.belrabex.hyperkyc.core.hv.models.HSUIConfig

suspend fun prefetchUiColorConfig(appId: String, context: Context, workflowId: String): HSUIConfig? {
  val cacheDir = context.applicationContext.cacheDir
  return NetworkRepo.prefetchUIColorConfig(appId, cacheDir, workflowId)
}
