/*
 * Predicate on form results that is true only when a result's tag equals the moduleId given at
 * construction.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class FormResultTagMatch(private val moduleId: String) :
    (HyperKycData.FormResult) -> Boolean {
    override fun invoke(result: HyperKycData.FormResult): Boolean {
        return result.tag == moduleId
    }
}
