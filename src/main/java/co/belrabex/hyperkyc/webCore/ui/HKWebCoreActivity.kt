package co.belrabex.hyperkyc.webCore.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.core.hv.currentUIConfig
import co.belrabex.hyperkyc.core.hv.setUIConfig
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.BaseActivity
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.utils.HSStateHandler
import co.belrabex.hyperkyc.utils.extensions.onIO
import co.belrabex.hyperkyc.webCore.models.NativeCaptureResponse
import co.belrabex.hyperkyc.webCore.models.WebCoreNativeResponse
import co.belrabex.hypersnapsdk.components.camera.HVCamera
import co.belrabex.hypersnapsdk.components.nfc.HVNfcReader
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The main flow: runs the web SDK in a WebView and the native modules it asks for. An error status
 * handed on by WorkflowLoadingActivity ends it at once with that error.
 */
class HKWebCoreActivity : BaseActivity() {

    internal val webCoreVM: HKWebCoreVM by lazy { ViewModelProvider(this)[HKWebCoreVM::class.java] }
    internal lateinit var webView: WebView
    private lateinit var stateHandler: HSStateHandler
    private val gson = Gson()

    private val browserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data?.getStringExtra(HKBrowserActivity.EXTRA_DATA)
            if (result.resultCode == RESULT_OK && data != null) browserLauncherSendData(data)
            else browserLauncherSendEmpty()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra(WorkflowLoadingActivity.EXTRA_STATUS) == "error") {
            setResult(RESULT_CANCELED, Intent().putExtras(intent))
            finish()
            return
        }
        stateHandler = HSStateHandler(File(cacheDir, "hk_state").apply { mkdirs() })
        if (savedInstanceState != null) {
            stateHandler.setActivityRecreated(true)
            runBlocking { runCatching { stateHandler.retrieveUIConfig() } }
                .onSuccess { setUIConfig(this, it) }
        }
        webCoreVM.appId = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_APP_ID)
        webCoreVM.workflowId = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_WORKFLOW_ID)
        webCoreVM.transactionId = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_TRANSACTION_ID)
        webCoreVM.workflowConfigJson = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_WORKFLOW_CONFIG)
        webCoreVM.cacheDir = applicationContext.cacheDir

        webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(webCoreVM, JS_BRIDGE)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                lifecycleScope.launch { webView.evaluateJavascript(initWebSdkJs(), null) }
            }
        }
        lifecycleScope.launch { webCoreVM.moduleRequests.collect { runModule(it) } }
        webView.loadUrl(NetworkRepo.webSdkUrl())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentUIConfig?.let { config -> runBlocking { stateHandler.storeUIConfig(config) } }
    }

    private suspend fun runModule(state: WorkflowUIState) {
        when (state) {
            is WorkflowUIState.DocCapture -> executeNativeDocCaptureFlow(state)
            is WorkflowUIState.FaceCapture -> executeNativeFaceCaptureFlow(state)
            is WorkflowUIState.BarcodeCapture -> executeNativeBarcodeCaptureFlow(state)
            is WorkflowUIState.NFCReader -> executeNativeNfcModule(state)
            is WorkflowUIState.WebView -> executeNativeWebViewModule(state)
        }
    }

    internal suspend fun startDocFlow(state: WorkflowUIState.DocCapture) = sendCapture(state.moduleId)

    internal suspend fun startFaceFlow(state: WorkflowUIState.FaceCapture) = sendCapture(state.moduleId)

    private suspend fun sendCapture(moduleId: String) {
        val image = onIO { HVCamera.capture(File(filesDir, "hk_captures"), moduleId) }
        sendNativeModuleData(
            NativeCaptureResponse(moduleId, response = gson.toJson(mapOf("imageUri" to image.toURI().toString())))
        )
    }

    internal suspend fun startBarcodeFlow(state: WorkflowUIState.BarcodeCapture) {
        val value = onIO { HVCamera.scanBarcode() }
        sendNativeModuleData(
            NativeCaptureResponse(state.moduleId, response = value?.let { gson.toJson(mapOf("barcode" to it)) })
        )
    }

    internal fun startNFCFlow(state: WorkflowUIState.NFCReader) {
        sendNativeModuleData(NativeCaptureResponse(state.moduleId, response = gson.toJson(HVNfcReader.read())))
    }

    internal fun startWebViewModule(state: WorkflowUIState.WebView) {
        browserLauncher.launch(Intent(this, HKBrowserActivity::class.java).putExtra(HKBrowserActivity.EXTRA_URL, state.url))
    }

    /** Hands a module's result to the web SDK. */
    internal fun sendNativeModuleData(response: WebCoreNativeResponse) {
        webView.evaluateJavascript("window.hkWebCore && window.hkWebCore.onNativeResponse(${gson.toJson(response)});", null)
    }

    companion object {
        /** The name the web SDK calls the native side by. */
        const val JS_BRIDGE = "HKNative"
    }
}
