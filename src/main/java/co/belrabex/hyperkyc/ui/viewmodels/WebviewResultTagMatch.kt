/*
 * Predicate that selects webview results whose tag is string-equal to the stored moduleId,
 * case-sensitively.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class WebviewResultTagMatch(private val moduleId: String) :
    (HyperKycData.WebviewResult) -> Boolean {
    override fun invoke(result: HyperKycData.WebviewResult): Boolean {
        return result.tag == moduleId
    }
}
