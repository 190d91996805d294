/*
 * Results gathered in one list per module kind, so one kind can hold several entries. The lists
 * are mutable so results can be appended as the flow runs; copy() is shallow, so a copy shares
 * these same list instances.
 */
package co.belrabex.hyperkyc.data.models.result

/** The results of a workflow's modules, each tagged with the id of the module that made it. */
data class HyperKycData(
    val apiResults: MutableList<APIResult> = mutableListOf(),
    val barcodeResults: MutableList<BarcodeResult> = mutableListOf(),
    val docResults: MutableList<DocResult> = mutableListOf(),
    val formResults: MutableList<FormResult> = mutableListOf(),
    val nfcResults: MutableList<NFCResult> = mutableListOf(),
    val sessionResults: MutableList<SessionResult> = mutableListOf(),
    val videoStatementResults: MutableList<VideoStatementResult> = mutableListOf(),
    val videoStatementV2Results: MutableList<VideoStatementV2Result> = mutableListOf(),
    val webviewResults: MutableList<WebviewResult> = mutableListOf(),
) {
    /**
     * tag is the producing module's id and may be null; data is the raw key-value result, and its
     * values may be null.
     */
    data class APIResult(val tag: String?, val data: Map<String, Any?>? = null)
    data class BarcodeResult(val tag: String?, val data: Map<String, Any?>? = null)
    data class DocResult(val tag: String?, val data: Map<String, Any?>? = null)
    data class FormResult(val tag: String?, val data: Map<String, Any?>? = null)
    data class NFCResult(val tag: String?, val data: Map<String, Any?>? = null)
    data class SessionResult(val tag: String?, val data: Map<String, Any?>? = null)
    data class VideoStatementResult(val tag: String?, val data: Map<String, Any?>? = null)
    data class VideoStatementV2Result(val tag: String?, val data: Map<String, Any?>? = null)
    data class WebviewResult(val tag: String?, val data: Map<String, Any?>? = null)
}
