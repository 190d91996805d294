package co.belrabex.hyperkyc.ui.viewmodels

import hx.z_2

suspend fun VideoStatementVM.livenessDeferred(
    requestBody: z_2,
): Boolean {
    // Sends requestBody to the liveness URL, tagged as LIVENESS.
    return sendRequest(
        videoStatementConfig.livenessUrl,
        requestBody,
        VideoStatementVM.RequestType.LIVENESS,
    )
}
