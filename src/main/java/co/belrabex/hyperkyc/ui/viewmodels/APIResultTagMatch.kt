/*
 * Predicate on API results that is true only when a result's tag equals the moduleId given at
 * construction.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class APIResultTagMatch(private val moduleId: String) :
    (HyperKycData.APIResult) -> Boolean {
    override fun invoke(result: HyperKycData.APIResult): Boolean {
        return result.tag == moduleId
    }
}
