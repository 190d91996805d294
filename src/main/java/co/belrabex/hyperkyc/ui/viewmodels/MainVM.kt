package co.belrabex.hyperkyc.ui.viewmodels

import androidx.lifecycle.ViewModel
import co.belrabex.hyperkyc.data.models.KycDocument
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.models.WorkflowUIState

/** The workflow's results, looked up by the module that made them, and the documents' order. */
class MainVM : ViewModel() {
    var hyperKycData = HyperKycData()

    /** Records module [state]'s result under its id, with the results of its kind. */
    fun record(state: WorkflowUIState, data: Map<String, Any?>) {
        val id = state.moduleId
        with(hyperKycData) {
            when (state) {
                is WorkflowUIState.DocCapture -> docResults.add(HyperKycData.DocResult(id, data))
                is WorkflowUIState.BarcodeCapture -> barcodeResults.add(HyperKycData.BarcodeResult(id, data))
                is WorkflowUIState.NFCReader -> nfcResults.add(HyperKycData.NFCResult(id, data))
                is WorkflowUIState.Form -> formResults.add(HyperKycData.FormResult(id, data))
                is WorkflowUIState.VideoStatement -> videoStatementResults.add(HyperKycData.VideoStatementResult(id, data))
                is WorkflowUIState.WebView -> webviewResults.add(HyperKycData.WebviewResult(id, data))
                // No result kind holds a face capture.
                is WorkflowUIState.FaceCapture -> false
            }
        }
    }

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
