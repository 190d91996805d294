/*
 * Bridges the web SDK page and native modules. HKWebCoreVM, exposed to page script as HKNative,
 * turns the page's calls into moduleRequests and endRequests; this activity collects both,
 * dispatches each module request by its WorkflowUIState kind, and ends the flow on an end request.
 * Module results go through sendResult, which records them in MainVM and pushes a
 * NativeCaptureResponse back into the page with evaluateJavascript. The UI config and the recorded
 * HyperKycData are written to cache directories on save and read back when the activity is
 * recreated.
 */
package co.belrabex.hyperkyc.webCore.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import co.belrabex.hyperkyc.core.hv.currentUIConfig
import co.belrabex.hyperkyc.core.hv.setUIConfig
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.BaseActivity
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity
import co.belrabex.hyperkyc.ui.form.FormFragment
import co.belrabex.hyperkyc.ui.models.WorkflowUIState
import co.belrabex.hyperkyc.ui.viewmodels.MainVM
import co.belrabex.hyperkyc.ui.viewmodels.VideoStatementVM
import co.belrabex.hyperkyc.utils.HSStateHandler
import co.belrabex.hyperkyc.utils.extensions.onIO
import co.belrabex.hyperkyc.webCore.models.NativeCaptureResponse
import co.belrabex.hyperkyc.webCore.models.WebCoreNativeResponse
import co.belrabex.hypersnapsdk.components.camera.HVCamera
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.nfc.HVNfcReader
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The main flow: runs the web SDK in a WebView and the native modules it asks for, keeps their
 * results in [mainVM] and returns them when the web SDK ends the flow. An error status handed on by
 * WorkflowLoadingActivity ends it at once with that error.
 */
class HKWebCoreActivity : BaseActivity() {

    internal val webCoreVM: HKWebCoreVM by lazy { ViewModelProvider(this)[HKWebCoreVM::class.java] }
    /**
     * Activity-scoped, so it survives configuration changes; after recreation from saved state,
     * onCreate swaps in the stored HyperKycData when it can be read.
     */
    internal val mainVM: MainVM by lazy { ViewModelProvider(this)[MainVM::class.java] }
    internal lateinit var webView: WebView
    private lateinit var stateHandler: HSStateHandler
    private lateinit var resultStateHandler: HSStateHandler
    private val gson = Gson()
    /**
     * The web-view module the browser was last launched for; the browser's result is recorded
     * under it.
     */
    private var webViewModule: WorkflowUIState.WebView? = null
    /** The face preview of the video statement being recorded. */
    internal var facePreview: HVFacePreview? = null

    /**
     * Registered as a field so it exists before the activity starts, as the result API requires.
     * Only RESULT_OK with data records and sends it; a cancel or missing data takes the empty
     * branch and records nothing.
     */
    private val browserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val data = result.data?.getStringExtra(HKBrowserActivity.EXTRA_DATA)
            if (result.resultCode == RESULT_OK && data != null) {
                webViewModule?.let { mainVM.record(it, mapOf("data" to data)) }
                browserLauncherSendData(data)
            } else browserLauncherSendEmpty()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An error status hands back the incoming extras with RESULT_CANCELED before any handler,
        // bridge or WebView is set up.
        if (intent.getStringExtra(WorkflowLoadingActivity.EXTRA_STATUS) == "error") {
            setResult(RESULT_CANCELED, Intent().putExtras(intent))
            finish()
            return
        }
        stateHandler = HSStateHandler(File(cacheDir, "hk_state").apply { mkdirs() })
        resultStateHandler = HSStateHandler(File(cacheDir, "hk_result_state").apply { mkdirs() })
        // A saved state means the activity is recreated: the UI config and results come back from
        // the cache, and a failed read keeps the defaults. runBlocking holds the main thread until
        // the UI config read ends.
        if (savedInstanceState != null) {
            stateHandler.setActivityRecreated(true)
            runBlocking { runCatching { stateHandler.retrieveUIConfig() } }
                .onSuccess { setUIConfig(this, it) }
            runCatching { resultStateHandler.retrieveState<HyperKycData>() }.onSuccess { mainVM.hyperKycData = it }
        }
        // Copied from the intent on every creation; HKWebCoreVM puts them into the web SDK's init
        // payload.
        webCoreVM.appId = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_APP_ID)
        webCoreVM.workflowId = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_WORKFLOW_ID)
        webCoreVM.transactionId = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_TRANSACTION_ID)
        webCoreVM.workflowConfigJson = intent.getStringExtra(WorkflowLoadingActivity.EXTRA_WORKFLOW_CONFIG)
        webCoreVM.cacheDir = applicationContext.cacheDir

        webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        // JavaScript must be on for the page and the bridge; on API 17 and above the page can call
        // only webCoreVM's @JavascriptInterface methods, startModule and finish.
        webView.addJavascriptInterface(webCoreVM, JS_BRIDGE)
        webView.webViewClient = object : WebViewClient() {
            // Runs after every finished page load, so the init script is evaluated again after a
            // reload or navigation.
            override fun onPageFinished(view: WebView, url: String) {
                lifecycleScope.launch { webView.evaluateJavascript(initWebSdkJs(), null) }
            }
        }
        // runModule suspends, so module requests run one at a time in order; up to 16 wait in the
        // buffer and tryEmit drops any beyond that.
        lifecycleScope.launch { webCoreVM.moduleRequests.collect { runModule(it) } }
        lifecycleScope.launch { webCoreVM.endRequests.collect { finishFlow(it) } }
        // Loaded last, so the bridge and the client are in place for the first page.
        webView.loadUrl(NetworkRepo.webSdkUrl())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        currentUIConfig?.let { config -> runBlocking { stateHandler.storeUIConfig(config) } }
        resultStateHandler.storeState(mainVM.hyperKycData, isActivityDestroyed = !isFinishing)
    }

    /** The web SDK ended the flow: the host gets its status and the results. */
    private fun finishFlow(end: JsonObject) {
        // The errorCode alone picks the result code: {"status":"error","errorCode":1} gives
        // RESULT_CANCELED with the error extras, while no errorCode gives RESULT_OK whatever the
        // status says.
        val errorCode = end.get("errorCode")?.asInt
        val result = Intent()
            .putExtra(WorkflowLoadingActivity.EXTRA_STATUS, end.get("status")?.asString)
            .putExtra(WorkflowLoadingActivity.EXTRA_TRANSACTION_ID, webCoreVM.transactionId)
            .putExtra(WorkflowLoadingActivity.EXTRA_RESULTS, gson.toJson(mainVM.hyperKycData))
        errorCode?.let {
            result.putExtra(WorkflowLoadingActivity.EXTRA_ERROR_CODE, it)
                .putExtra(WorkflowLoadingActivity.EXTRA_ERROR_MESSAGE, end.get("errorMessage")?.asString)
        }
        setResult(if (errorCode == null) RESULT_OK else RESULT_CANCELED, result)
        finish()
    }

    /**
     * Form and VideoStatement go to this class's start functions; the other kinds go to the
     * executeNative* functions.
     */
    private suspend fun runModule(state: WorkflowUIState) {
        when (state) {
            is WorkflowUIState.DocCapture -> executeNativeDocCaptureFlow(state)
            is WorkflowUIState.FaceCapture -> executeNativeFaceCaptureFlow(state)
            is WorkflowUIState.BarcodeCapture -> executeNativeBarcodeCaptureFlow(state)
            is WorkflowUIState.NFCReader -> executeNativeNfcModule(state)
            is WorkflowUIState.WebView -> executeNativeWebViewModule(state)
            is WorkflowUIState.Form -> startFormFlow(state)
            is WorkflowUIState.VideoStatement -> startVideoStatementFlow(state)
        }
    }

    internal suspend fun startDocFlow(state: WorkflowUIState.DocCapture) = sendCapture(state)

    internal suspend fun startFaceFlow(state: WorkflowUIState.FaceCapture) = sendCapture(state)

    /**
     * The capture is given filesDir/hk_captures and the module id; its file is reported as
     * {"imageUri": its file: URI}, the form VideoStatementVM.imageBody reads back.
     */
    private suspend fun sendCapture(state: WorkflowUIState) {
        val image = onIO { HVCamera.capture(File(filesDir, "hk_captures"), state.moduleId) }
        sendResult(state, mapOf("imageUri" to image.toURI().toString()))
    }

    /**
     * A null scan sends an empty response and records nothing.
     */
    internal suspend fun startBarcodeFlow(state: WorkflowUIState.BarcodeCapture) {
        val value = onIO { HVCamera.scanBarcode() }
        sendResult(state, value?.let { mapOf("barcode" to it) })
    }

    internal fun startNFCFlow(state: WorkflowUIState.NFCReader) {
        sendResult(state, HVNfcReader.read())
    }

    /** Shows the form module's section of the workflow; its values are the module's result. */
    internal fun startFormFlow(state: WorkflowUIState.Form) {
        // Only the first section of the module with this id is shown; a missing config, module or
        // section sends an empty result at once.
        val section = gson.fromJson(webCoreVM.workflowConfigJson, WorkflowConfig::class.java)
            ?.modules?.firstOrNull { it.id == state.moduleId }?.properties?.sections?.firstOrNull()
            ?: return sendResult(state, null)
        // startFormFlow returns once the fragment is added, so the next module request can run
        // while the form is open; the values arrive through this listener, keyed by module id.
        supportFragmentManager.setFragmentResultListener(state.moduleId, this) { _, result ->
            supportFragmentManager.findFragmentByTag(state.moduleId)
                ?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
            // Gson reads JSON numbers in a Map<String, Any?> as Double, so {"age":30} is recorded
            // as 30.0.
            sendResult(state, gson.fromJson(result.getString(FormFragment.RESULT_VALUES), VALUES_TYPE))
        }
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FormFragment.newInstance(section), state.moduleId).commit()
    }

    /**
     * Records the statement with the face preview: the selfie's liveness and face match, then the
     * speech match of what was said against the statement, are the module's result.
     */
    internal suspend fun startVideoStatementFlow(state: WorkflowUIState.VideoStatement) {
        val config = VideoStatementVM.VideoStatementConfig(
            livenessUrl = NetworkRepo.endpoint("/v1/liveness"),
            faceMatchUrl = NetworkRepo.endpoint("/v1/faceMatch"),
            speechToTextMatchUrl = NetworkRepo.endpoint("/v1/speechToTextMatch"),
        )
        // Keyed by module id: each video-statement module has its own VideoStatementVM, and a
        // repeated request for the same id reuses its results and selfieCalls.
        val vm = ViewModelProvider(this, viewModelFactory { initializer { VideoStatementVM(config) } })[
            state.moduleId, VideoStatementVM::class.java]
        val preview = HVFacePreview(File(filesDir, "hk_captures")).also { facePreview = it }
        vm.observeFacePreview(preview)
        // Waits until two selfie jobs, liveness and face match, have been appended, then until
        // both finish.
        vm.selfieCalls.first { it.size == 2 }.joinAll()
        vm.makeSpeechToTextMatchCall(state.statement, preview.transcript()).join()
        preview.close()
        // Keys are RequestType names, e.g. {"LIVENESS": .., "FACE_MATCH": ..}; failed calls are
        // absent, and even an empty map is recorded.
        sendResult(state, vm.results.entries.associate { it.key.name to it.value })
    }

    /** Records a module's result (none: empty data) and hands it to the web SDK. */
    private fun sendResult(state: WorkflowUIState, data: Map<String, Any?>?) {
        data?.let { mainVM.record(state, it) }
        // The data goes as a JSON string inside the response, e.g.
        // {"moduleId":"m1","response":"{\"barcode\":\"123\"}","isBackPressed":false}; Gson leaves
        // out null fields.
        sendNativeModuleData(NativeCaptureResponse(state.moduleId, response = data?.let { gson.toJson(it) }))
    }

    /**
     * webViewModule holds only the latest module, so a browser result is recorded under whichever
     * module was launched last.
     */
    internal fun startWebViewModule(state: WorkflowUIState.WebView) {
        webViewModule = state
        browserLauncher.launch(Intent(this, HKBrowserActivity::class.java).putExtra(HKBrowserActivity.EXTRA_URL, state.url))
    }

    /** Hands a module's result to the web SDK. */
    internal fun sendNativeModuleData(response: WebCoreNativeResponse) {
        // The guard drops a response sent before the page defines window.hkWebCore; the Gson JSON
        // is inlined as a JavaScript object literal.
        webView.evaluateJavascript("window.hkWebCore && window.hkWebCore.onNativeResponse(${gson.toJson(response)});", null)
    }

    companion object {
        /** The name the web SDK calls the native side by. */
        const val JS_BRIDGE = "HKNative"
        private val VALUES_TYPE = object : TypeToken<Map<String, Any?>>() {}.type
    }
}
