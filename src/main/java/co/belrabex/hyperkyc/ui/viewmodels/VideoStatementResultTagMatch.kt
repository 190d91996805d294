/*
 * Predicate on video statement results that is true only when a result's tag equals the moduleId
 * given at construction.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class VideoStatementResultTagMatch(private val moduleId: String) :
    (HyperKycData.VideoStatementResult) -> Boolean {
    override fun invoke(result: HyperKycData.VideoStatementResult): Boolean {
        return result.tag == moduleId
    }
}
