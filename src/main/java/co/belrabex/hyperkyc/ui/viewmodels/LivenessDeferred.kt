/*
 * Sends a multipart body to the configured liveness URL, tagged as a liveness request.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import okhttp3.MultipartBody

suspend fun VideoStatementVM.livenessDeferred(
    requestBody: MultipartBody,
): Boolean {
    return sendRequest(
        videoStatementConfig.livenessUrl,
        requestBody,
        VideoStatementVM.RequestType.LIVENESS,
    )
}
