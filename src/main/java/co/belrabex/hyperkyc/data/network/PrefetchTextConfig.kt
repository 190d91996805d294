/*
 * Delegates to NetworkRepo.prefetchTextConfig and returns its nested string-keyed map unchanged.
 */
package co.belrabex.hyperkyc.data.network

import java.io.File

suspend fun prefetchTextConfig(
    appId: String,
    languageCode: String,
    workflowId: String,
    cacheDir: File
): Map<String, Map<String, Any>> {
    return NetworkRepo.prefetchTextConfig(appId, languageCode, workflowId, cacheDir)
}
