/*
 * A country and its documents, parsed from the countries JSON.
 */
package co.belrabex.hyperkyc.data.models

data class KycCountry(
    val id: String,
    val name: String,
    val documents: List<KycDocument>? = null,
)
