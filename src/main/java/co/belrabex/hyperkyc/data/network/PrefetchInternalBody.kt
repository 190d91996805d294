/*
 * Starts prefetch jobs in the caller's scope and applies the fetched UI config. With preLoadAll,
 * it launches six async jobs and stores five of their Deferreds on NetworkRepo. It then waits for
 * all of them and passes a non-null UI config to setUIConfig. Otherwise, only the UI config job
 * runs, and the body awaits it directly.
 */
package co.belrabex.hyperkyc.data.network

import android.content.Context
import co.belrabex.hyperkyc.core.hv.models.HSUIConfig
import co.belrabex.hyperkyc.core.hv.setUIConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.prefetchInternalBody(
  preLoadAll: Boolean,
  context: Context,
  appId: String,
  workflowId: String,
  languageCode: String,
  shouldPreLoadWebSDK: Boolean
) {
  if (preLoadAll) {
    // The cache directory is read once and shared by the four fetches that take a File.
    val cacheDir = context.applicationContext.cacheDir
    NetworkRepo.prefetchCountriesDeferred = async { NetworkRepo.callCountriesFetchAPI(cacheDir) }
    NetworkRepo.prefetchDefaultRemoteConfigDeferred = async { NetworkRepo.callDefaultRemoteConfigFetchAPI(cacheDir) }
    NetworkRepo.prefetchWorkflowConfigDeferred = async { prefetchWorkflowConfig(appId, workflowId, cacheDir) }
    NetworkRepo.prefetchTextConfigDeferred = async { prefetchTextConfig(appId, languageCode, workflowId, cacheDir) }
    NetworkRepo.prefetchUIConfigDeferred = async { prefetchUiColorConfig(appId, context, workflowId) }
    val webSdkDeferred = async { preloadWebSdkDeferred(context, shouldPreLoadWebSDK) }
    // awaitAll returns results in argument order, so the UI config is at index 4. If any job
    // fails, awaitAll throws, and setUIConfig is never reached.
    awaitAll(
      NetworkRepo.prefetchCountriesDeferred!!,
      NetworkRepo.prefetchDefaultRemoteConfigDeferred!!,
      NetworkRepo.prefetchWorkflowConfigDeferred!!,
      NetworkRepo.prefetchTextConfigDeferred!!,
      NetworkRepo.prefetchUIConfigDeferred!!,
      webSdkDeferred
    ).let { results ->
      // index 4 holds the UI config result
      val uiConfig = results[4] as HSUIConfig?
      uiConfig?.let { setUIConfig(context, it) }
    }
  } else {
    // A null UI config result leaves setUIConfig uncalled.
    NetworkRepo.prefetchUIConfigDeferred = async { prefetchUiColorConfig(appId, context, workflowId) }
    NetworkRepo.prefetchUIConfigDeferred?.await()?.let { setUIConfig(context, it) }
  }
}
