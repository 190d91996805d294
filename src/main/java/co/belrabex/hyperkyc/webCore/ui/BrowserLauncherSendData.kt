/*
 * Wraps a raw string in a WebViewNativeResponse and passes it to the activity's
 * sendNativeModuleData.
 */
package co.belrabex.hyperkyc.webCore.ui

import co.belrabex.hyperkyc.webCore.models.WebViewNativeResponse

internal fun HKWebCoreActivity.browserLauncherSendData(rawData: String) {
    val nativeResponse = WebViewNativeResponse(
        data = rawData
    )

    sendNativeModuleData(nativeResponse)
}
