package co.belrabex.hyperkyc.ui.viewmodels

import androidx.lifecycle.ViewModel
import co.belrabex.hyperkyc.data.models.KycDocument
import co.belrabex.hyperkyc.data.models.result.HyperKycData

/** The workflow's results, looked up by the module that made them, and the documents' order. */
class MainVM : ViewModel() {
    val hyperKycData = HyperKycData()

    /** The result module [moduleId] left, of whichever kind it is, or null. */
    fun findModuleResult(moduleId: String): Any? = with(hyperKycData) {
        apiResults.firstOrNull(APIResultTagMatch(moduleId))
            ?: barcodeResults.firstOrNull(BarcodeResultTagMatch(moduleId))
            ?: docResults.firstOrNull(DocResultTagMatch(moduleId))
            ?: formResults.firstOrNull(FormResultTagMatch(moduleId))
            ?: nfcResults.firstOrNull(NFCResultTagMatch(moduleId))
            ?: sessionResults.firstOrNull(SessionResultTagMatch(moduleId))
            ?: videoStatementResults.firstOrNull(VideoStatementResultTagMatch(moduleId))
            ?: videoStatementV2Results.firstOrNull(VideoStatementV2ResultTagMatch(moduleId))
            ?: webviewResults.firstOrNull(WebviewResultTagMatch(moduleId))
    }

    /** [documents] in the order the workflow lists their ids; ids it does not list come first. */
    fun orderDocuments(documents: List<KycDocument>, workflowOrder: List<String>): List<KycDocument> =
        documents.sortedWith(WorkflowOrderComparator(workflowOrder.withIndex().associate { it.value to it.index }))
}
