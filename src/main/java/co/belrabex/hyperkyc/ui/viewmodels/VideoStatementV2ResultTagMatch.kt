/*
 * Matches a version-two video statement result whose tag equals moduleId exactly, so a null tag
 * never matches.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class VideoStatementV2ResultTagMatch(private val moduleId: String) :
    (HyperKycData.VideoStatementV2Result) -> Boolean {
    override fun invoke(result: HyperKycData.VideoStatementV2Result): Boolean {
        return result.tag == moduleId
    }
}
