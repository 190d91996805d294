/*
 * Predicate that selects document results whose tag is string-equal to the stored moduleId.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class DocResultTagMatch(private val moduleId: String) : (HyperKycData.DocResult) -> Boolean {
    override fun invoke(result: HyperKycData.DocResult): Boolean {
        return result.tag == moduleId
    }
}
