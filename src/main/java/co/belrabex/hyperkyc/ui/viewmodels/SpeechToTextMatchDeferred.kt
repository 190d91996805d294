/*
 * Sends a request body to the configured speech-to-text match URL, returning sendRequest's Boolean
 * result.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import okhttp3.RequestBody

suspend fun VideoStatementVM.speechToTextMatchDeferred(
    requestBody: RequestBody,
): Boolean {
    return sendRequest(
        videoStatementConfig.speechToTextMatchUrl,
        requestBody,
        VideoStatementVM.RequestType.SPEECH_TO_TEXT_MATCH,
    )
}
