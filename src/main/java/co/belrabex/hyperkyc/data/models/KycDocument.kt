/*
 * A document type of a country; its name may be absent.
 */
package co.belrabex.hyperkyc.data.models

data class KycDocument(val id: String, val name: String? = null)
