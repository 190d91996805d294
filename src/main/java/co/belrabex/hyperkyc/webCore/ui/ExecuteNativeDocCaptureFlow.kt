/*
 * Suspends on startDocFlow to run native document capture for the given state.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal suspend fun HKWebCoreActivity.executeNativeDocCaptureFlow(docUiState : WorkflowUIState.DocCapture) {
    startDocFlow(docUiState)
}
