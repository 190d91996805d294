/*
 * Predicate that selects session results whose tag is string-equal to the stored moduleId,
 * case-sensitively.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class SessionResultTagMatch(private val moduleId: String) :
    (HyperKycData.SessionResult) -> Boolean {
    override fun invoke(result: HyperKycData.SessionResult): Boolean {
        return result.tag == moduleId
    }
}
