package co.belrabex.hyperkyc.ui.viewmodels

import hx.d0_2

suspend fun VideoStatementVM.speechToTextMatchDeferred(
    requestBody: d0_2,
): Boolean {
    // Sends requestBody to the speech-to-text match URL, tagged SPEECH_TO_TEXT_MATCH.
    return sendRequest(
        videoStatementConfig.speechToTextMatchUrl,
        requestBody,
        VideoStatementVM.RequestType.SPEECH_TO_TEXT_MATCH,
    )
}
