/*
 * Starts the NFC reader flow through startNFCFlow, without suspending the caller.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal fun HKWebCoreActivity.executeNativeNfcModule(nfcUiState : WorkflowUIState.NFCReader) {
    startNFCFlow(nfcUiState)
}
