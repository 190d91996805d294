package co.belrabex.hyperkyc.ui.viewmodels

import hx.z_2

/**
 * Sends requestBody to the face-match URL, tagged as FACE_MATCH.
 */
suspend fun VideoStatementVM.faceMatchDeferred(requestBody: z_2): Boolean {
    val faceMatchUrl = videoStatementConfig.faceMatchUrl
    return sendRequest(faceMatchUrl, requestBody, VideoStatementVM.RequestType.FACE_MATCH)
}
