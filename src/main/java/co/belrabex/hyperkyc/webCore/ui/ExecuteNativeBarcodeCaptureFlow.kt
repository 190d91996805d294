/*
 * Suspends on startBarcodeFlow to run native barcode capture with the given state.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal suspend fun HKWebCoreActivity.executeNativeBarcodeCaptureFlow(barcodeUiState: WorkflowUIState.BarcodeCapture) {
    startBarcodeFlow(barcodeUiState)
}
