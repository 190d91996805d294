/*
 * Matches an NFC result whose tag equals moduleId exactly, so a null tag never matches.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class NFCResultTagMatch(private val moduleId: String) :
    (HyperKycData.NFCResult) -> Boolean {
    override fun invoke(result: HyperKycData.NFCResult): Boolean {
        return result.tag == moduleId
    }
}
