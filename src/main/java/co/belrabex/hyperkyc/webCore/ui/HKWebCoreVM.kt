package co.belrabex.hyperkyc.webCore.ui

import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModel
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Holds the web SDK's session; the web SDK asks for native modules through [startModule]. */
class HKWebCoreVM : ViewModel() {
    var appId: String? = null
    var workflowId: String? = null
    var transactionId: String? = null
    var workflowConfigJson: String? = null

    private val gson = Gson()
    private val requests = MutableSharedFlow<WorkflowUIState>(extraBufferCapacity = 16)
    val moduleRequests: SharedFlow<WorkflowUIState> = requests

    /** The script that starts the web SDK with this session's workflow and texts. */
    suspend fun initWebSDKJS(): String {
        val textConfig = try {
            NetworkRepo.prefetchTextConfigDeferred?.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        val payload = linkedMapOf(
            "appId" to appId,
            "workflowId" to workflowId,
            "transactionId" to transactionId,
            "workflowConfig" to workflowConfigJson?.let { JsonParser.parseString(it) },
            "textConfig" to textConfig,
        )
        return "window.hkWebCore && window.hkWebCore.init(${gson.toJson(payload)});"
    }

    /** Called by the web SDK with {"type": doc|face|barcode|nfc|webview, "moduleId": .., "url": ..}. */
    @JavascriptInterface
    fun startModule(json: String) {
        val request = JsonParser.parseString(json).asJsonObject
        val moduleId = request.get("moduleId").asString
        val state = when (request.get("type").asString) {
            "doc" -> WorkflowUIState.DocCapture(moduleId)
            "face" -> WorkflowUIState.FaceCapture(moduleId)
            "barcode" -> WorkflowUIState.BarcodeCapture(moduleId)
            "nfc" -> WorkflowUIState.NFCReader(moduleId)
            "webview" -> WorkflowUIState.WebView(moduleId, request.get("url").asString)
            else -> return
        }
        requests.tryEmit(state)
    }
}
