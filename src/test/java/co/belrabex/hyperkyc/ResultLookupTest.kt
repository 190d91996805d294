package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.data.models.KycDocument
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.ui.viewmodels.MainVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * A plain JVM test of MainVM's lookups. findModuleResult searches the result lists by module tag.
 * orderDocuments puts documents not named in the order first and the named ones after them, in the
 * given order.
 */
class ResultLookupTest {
    @Test
    fun resultsAreFoundByTagAndDocumentsFollowTheWorkflowOrder() {
        val vm = MainVM()
        with(vm.hyperKycData) {
            apiResults += HyperKycData.APIResult("api1")
            // A doc result with a null tag comes before doc1, so the lookup must pass over it.
            docResults += HyperKycData.DocResult(null)
            docResults += HyperKycData.DocResult("doc1")
            nfcResults += HyperKycData.NFCResult("nfc1")
            videoStatementV2Results += HyperKycData.VideoStatementV2Result("vs2")
            webviewResults += HyperKycData.WebviewResult("web1")
        }
        assertEquals(HyperKycData.DocResult("doc1"), vm.findModuleResult("doc1"))
        assertEquals(HyperKycData.VideoStatementV2Result("vs2"), vm.findModuleResult("vs2"))
        assertEquals(HyperKycData.WebviewResult("web1"), vm.findModuleResult("web1"))
        // Tags match case-sensitively, so "DOC1" finds nothing.
        assertNull(vm.findModuleResult("DOC1"))

        val docs = listOf(KycDocument("pan"), KycDocument("other"), KycDocument("aadhaar"))
        // Example: pan, other, aadhaar with the order aadhaar, pan gives other first because it is
        // not listed, then aadhaar, then pan.
        assertEquals(listOf("other", "aadhaar", "pan"), vm.orderDocuments(docs, listOf("aadhaar", "pan")).map { it.id })
    }
}
