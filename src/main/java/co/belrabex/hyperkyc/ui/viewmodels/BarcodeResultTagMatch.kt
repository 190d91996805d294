/*
 * Matches a barcode result whose tag equals moduleId exactly, so a null tag never matches.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hyperkyc.data.models.result.HyperKycData

internal class BarcodeResultTagMatch(private val moduleId: String) :
    (HyperKycData.BarcodeResult) -> Boolean {
    override fun invoke(result: HyperKycData.BarcodeResult): Boolean {
        return result.tag == moduleId
    }
}
