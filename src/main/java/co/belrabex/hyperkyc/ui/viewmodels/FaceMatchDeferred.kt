/*
 * Sends a multipart request to the configured face-match URL and returns sendRequest's Boolean
 * result.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import okhttp3.MultipartBody

suspend fun VideoStatementVM.faceMatchDeferred(requestBody: MultipartBody): Boolean {
    val faceMatchUrl = videoStatementConfig.faceMatchUrl
    return sendRequest(faceMatchUrl, requestBody, VideoStatementVM.RequestType.FACE_MATCH)
}
