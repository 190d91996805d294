/*
 * Starts the native WebView module through startWebViewModule, without suspending the caller.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.ui.models.WorkflowUIState

internal fun HKWebCoreActivity.executeNativeWebViewModule(webViewUiState : WorkflowUIState.WebView) {
    startWebViewModule(webViewUiState)
}
