/*
 * Returns the string from the view model's suspending initWebSDKJS call unchanged.
 */
package co.belrabex.hyperkyc.webCore.ui

internal suspend fun HKWebCoreActivity.initWebSdkJs() : String {
    return webCoreVM.initWebSDKJS()
}
