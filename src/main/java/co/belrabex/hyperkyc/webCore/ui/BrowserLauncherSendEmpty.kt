/*
 * Sends a WebViewNativeResponse with no data but dataSent set to true, through
 * sendNativeModuleData.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal fun HKWebCoreActivity.browserLauncherSendEmpty() {
    val nativeResponse = WebViewNativeResponse(
        data = null,
        dataSent = true
    )

    sendNativeModuleData(nativeResponse)
}
