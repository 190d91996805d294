package co.belrabex.hyperkyc.webCore.ui

import android.webkit.JavascriptInterface
import androidx.lifecycle.ViewModel
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.data.network.fetchCountriesBody
import co.belrabex.hyperkyc.data.network.fetchDefaultRemoteConfig
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Holds the web SDK's session; the web SDK asks for native modules through [startModule]. */
class HKWebCoreVM : ViewModel() {
    var appId: String? = null
    var workflowId: String? = null
    var transactionId: String? = null
    var workflowConfigJson: String? = null
    var cacheDir: File? = null

    private val gson = Gson()
    private val requests = MutableSharedFlow<WorkflowUIState>(extraBufferCapacity = 16)
    val moduleRequests: SharedFlow<WorkflowUIState> = requests
    private val ends = MutableSharedFlow<JsonObject>(extraBufferCapacity = 1)
    val endRequests: SharedFlow<JsonObject> = ends

    /**
     * The script that starts the web SDK with this session's workflow, texts, countries and remote
     * config (prefetched ones when there are; any that cannot be had is left out).
     */
    suspend fun initWebSDKJS(): String = coroutineScope {
        val textConfig = orNull { NetworkRepo.prefetchTextConfigDeferred?.await() }
        val countries = cacheDir?.let { dir -> orNull { fetchCountriesBody(dir, null) } }
        val remoteConfig = cacheDir?.let { dir -> orNull { fetchDefaultRemoteConfig(dir, null) } }
        val payload = linkedMapOf(
            "appId" to appId,
            "workflowId" to workflowId,
            "transactionId" to transactionId,
            "workflowConfig" to workflowConfigJson?.let { JsonParser.parseString(it) },
            "textConfig" to textConfig,
            "countries" to countries,
            "remoteConfig" to remoteConfig,
        )
        "window.hkWebCore && window.hkWebCore.init(${gson.toJson(payload)});"
    }

    // A prefetch part cancelled while it is awaited reads as none; this coroutine's own cancellation goes on.
    private suspend inline fun <T> orNull(block: () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        currentCoroutineContext().ensureActive()
        null
    } catch (e: Exception) {
        null
    }

    /**
     * Called by the web SDK with {"type": doc|face|barcode|nfc|webview|form|videoStatement,
     * "moduleId": .., "url": .. (webview), "statement": .. (videoStatement)}.
     */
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
            "form" -> WorkflowUIState.Form(moduleId)
            "videoStatement" -> WorkflowUIState.VideoStatement(moduleId, request.get("statement").asString)
            else -> return
        }
        requests.tryEmit(state)
    }

    /**
     * Called by the web SDK when the flow ends, with {"status": .., "errorCode": .., "errorMessage": ..};
     * an error or a cancel carries its errorCode.
     */
    @JavascriptInterface
    fun finish(json: String) {
        ends.tryEmit(JsonParser.parseString(json).asJsonObject)
    }
}
