/*
 * A loading screen between the host app and the main web flow. On create it fixes the transaction
 * id, wires the retry and cancel buttons, and starts collectors on two state flows: one for the
 * workflow config and one for the start-transaction call. The load functions only publish states
 * into these flows, and the collectors react to them. Once done, it either starts the web flow,
 * which inherits the host's request for a result, or it finishes with a result of its own.
 */
package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import co.belrabex.hyperkyc.core.hv.HSBridgeException
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.data.network.customApiCall
import co.belrabex.hyperkyc.databinding.HkActivityWorkflowLoadingBinding
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import co.belrabex.hyperkyc.utils.extensions.onIO
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import com.google.gson.Gson
import java.io.IOException
import java.util.UUID
import javax.net.SocketFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Loads the workflow and starts the transaction, then hands over to the main flow. Started by the
 * host app with [EXTRA_APP_ID], [EXTRA_WORKFLOW_ID] and optionally [EXTRA_TRANSACTION_ID].
 */
class WorkflowLoadingActivity : BaseActivity() {

    private lateinit var binding: HkActivityWorkflowLoadingBinding
    /**
     * Both flows start as Loading, so each collector's first value is Loading.
     */
    private val configState = MutableStateFlow<NetworkUIState<WorkflowConfig>>(NetworkUIState.Loading)
    private val transactionState = MutableStateFlow<NetworkUIState<Result<Response>>>(NetworkUIState.Loading)
    private val gson = Gson()
    /**
     * These hold the last error shown by showRetry, which the cancel button reports.
     */
    private var retryErrorCode: Int? = null
    private var retryErrorMessage: String? = null

    /**
     * These are read from the intent on every access. A missing extra gives an empty string, which
     * still goes into URLs and the request body.
     */
    private val appId get() = intent.getStringExtra(EXTRA_APP_ID).orEmpty()
    private val workflowId get() = intent.getStringExtra(EXTRA_WORKFLOW_ID).orEmpty()
    private lateinit var transactionId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The id is set before any work launched below can read it. Without the host's id, a fresh
        // random UUID is made, and it is passed on to the main flow and into results.
        transactionId = intent.getStringExtra(EXTRA_TRANSACTION_ID) ?: UUID.randomUUID().toString()
        binding = HkActivityWorkflowLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Retry reruns the same initial work as the last line of onCreate.
        binding.btnRetry.setOnClickListener { launchInitialWork(lifecycleScope) }
        binding.btnCancel.setOnClickListener { finishWithRetryError(retryErrorCode, retryErrorMessage) }
        lifecycleScope.launch { configState.collect(WorkflowLoadingActivityConfigCollector(this@WorkflowLoadingActivity, binding)) }
        lifecycleScope.launch { transactionState.collect(WorkflowLoadingActivityTransactionCollector(binding)) }
        launchInitialWork(lifecycleScope)
    }

    /**
     * Shows or hides the error text and both buttons together. It records the code and message for
     * a later cancel; hiding with the defaults clears them to null.
     */
    internal fun showRetry(show: Boolean, errorCode: Int? = null, retryError: String? = null) {
        val visibility = WorkflowLoadingActivityRetryVisibility(show)
        visibility(binding.tvRetryError)
        visibility(binding.btnRetry)
        visibility(binding.btnCancel)
        binding.tvRetryError.text = retryError
        retryErrorCode = errorCode
        retryErrorMessage = retryError
    }

    internal suspend fun performStartTransaction() {
        // The state is reset first, so on a retry the collectors see the new attempt.
        transactionState.value = NetworkUIState.Loading
        val result = runCatching {
            val body = gson.toJson(
                mapOf("appId" to appId, "workflowId" to workflowId, "transactionId" to transactionId)
            ).toRequestBody("application/json".toMediaType())
            // The POST runs through onIO with timeoutSeconds 30 and maxRetries 2. getOrThrow turns
            // a failed call into an exception for runCatching.
            onIO { customApiCall(
                scope = lifecycleScope,
                timeoutSeconds = 30,
                socketFactory = SocketFactory.getDefault(),
                url = NetworkRepo.endpoint("/v1/startTransaction"),
                headers = mapOf("appId" to appId, "transactionId" to transactionId),
                method = "POST",
                body = body,
                maxRetries = 2,
            ) }.getOrThrow()
        }
        // Only the status is used, and the response is closed at once. A 2xx status gives Success
        // holding the whole Result; for example, 503 gives Failed("HTTP 503"). An IOException
        // gives NetworkFailure, and any other error gives Failed with its text.
        transactionState.value = result.fold(
            onSuccess = { response ->
                response.close()
                if (response.isSuccessful) NetworkUIState.Success(result) else NetworkUIState.Failed("HTTP ${response.code}")
            },
            onFailure = { if (it is IOException) NetworkUIState.NetworkFailure else NetworkUIState.Failed(it.toString()) },
        )
    }

    internal suspend fun loadWorkflowConfig() {
        configState.value = NetworkUIState.Loading
        configState.value = try {
            // A host's prefetch counts only for the workflow it fetched; one that fails or is cancelled,
            // also while it is awaited here, reads as none and the config is fetched afresh.
            val prefetched = try {
                // The getter already skips a deferred that was cancelled beforehand. One that
                // fails, or is cancelled during this await, throws here.
                NetworkRepo.prefetchWorkflowConfigDeferred?.await()
            } catch (e: Exception) {
                // If this coroutine itself was cancelled, this rethrows, so the outer catch passes
                // the cancellation on. Otherwise the prefetch error is ignored.
                currentCoroutineContext().ensureActive()
                null
            }
            // A null prefetch, or one for another workflow, falls back to a fetch that accepts a
            // cached copy up to 3600 seconds (one hour) old.
            val config = prefetched?.takeIf { it.workflowId == workflowId }
                ?: NetworkRepo.callWorkflowConfigFetchAPI(appId, workflowId, applicationContext.cacheDir, 3600)
            NetworkUIState.Success(config)
        } catch (e: CancellationException) {
            throw e
        } catch (e: HSBridgeException) {
            // For example, a digest mismatch gives "112: Network tampering detected for workflow
            // fetch".
            NetworkUIState.Failed("${e.error.errorCode}: ${e.error.errorMessage}")
        } catch (e: IOException) {
            NetworkUIState.NetworkFailure
        } catch (e: Exception) {
            NetworkUIState.Failed(e.message ?: e.toString())
        }
    }

    internal fun proceedToMainActivity(workflowConfig: WorkflowConfig) {
        // Passes on every host extra plus the transaction id, which may have been generated here,
        // and the config as JSON. FLAG_ACTIVITY_FORWARD_RESULT sends the main flow's result to
        // whoever started this screen.
        startActivity(
            Intent(this, HKWebCoreActivity::class.java)
                .putExtras(intent)
                .putExtra(EXTRA_TRANSACTION_ID, transactionId)
                .putExtra(EXTRA_WORKFLOW_CONFIG, gson.toJson(workflowConfig))
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        )
        finish()
    }

    /**
     * Ends this screen with [status]. With [proceedToMainActivity] the main flow gets the result and
     * hands it to the host app; else the result goes back from here.
     */
    internal fun finishWithResult(
        status: String,
        transactionID: String? = null,
        error: Int?,
        retryError: String?,
        proceedToMainActivity: Boolean,
    ) {
        val result = Intent()
            .putExtra(EXTRA_STATUS, status)
            .putExtra(EXTRA_TRANSACTION_ID, transactionID ?: transactionId)
        // Error extras are written only when present, so a receiver finds them absent rather than
        // null.
        error?.let { result.putExtra(EXTRA_ERROR_CODE, it) }
        retryError?.let { result.putExtra(EXTRA_ERROR_MESSAGE, it) }
        // The main flow gets the result extras and answers the host through the forwarded result;
        // this screen sets no result of its own.
        if (proceedToMainActivity) {
            startActivity(
                Intent(this, HKWebCoreActivity::class.java)
                    .putExtras(intent)
                    .putExtras(result)
                    .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            )
        } else {
            // Only the exact status "error" maps to RESULT_CANCELED; any other string gives
            // RESULT_OK.
            setResult(if (status == "error") RESULT_CANCELED else RESULT_OK, result)
        }
        finish()
    }

    companion object {
        const val EXTRA_APP_ID = "appId"
        const val EXTRA_WORKFLOW_ID = "workflowId"
        const val EXTRA_TRANSACTION_ID = "transactionId"
        const val EXTRA_WORKFLOW_CONFIG = "workflowConfig"
        const val EXTRA_STATUS = "status"
        const val EXTRA_ERROR_CODE = "errorCode"
        const val EXTRA_ERROR_MESSAGE = "errorMessage"
        const val EXTRA_RESULTS = "results"
    }
}
