/*
 * Suspends on startFaceFlow to run native face capture for the given state.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal suspend fun HKWebCoreActivity.executeNativeFaceCaptureFlow(faceUiState : WorkflowUIState.FaceCapture) {
    startFaceFlow(faceUiState)
}
