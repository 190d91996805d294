/*
 * Runs a video statement's server checks. makeLivenessAPICall and makeFaceMatchAPICall launch the
 * selfie's two calls and append their jobs to selfieCalls; makeSpeechToTextMatchCall launches the
 * statement-against-transcript call. sendRequest posts a body and, on a success answer, stores the
 * server's result under its RequestType, so results is complete only after those jobs are joined.
 * The public flags and faceDetectionTimer are state shared with code outside this class, such as
 * faceDetectionTimerTask.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.belrabex.hyperkyc.data.network.customApiCall
import co.belrabex.hyperkyc.utils.extensions.onIO
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.net.URI
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import javax.net.SocketFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The video statement: face detection, selfie capture, liveness, face match and speech match. */
class VideoStatementVM(val videoStatementConfig: VideoStatementConfig) : ViewModel() {

    data class VideoStatementConfig(
        val livenessUrl: String,
        val faceMatchUrl: String,
        val speechToTextMatchUrl: String,
        val faceDetection: Boolean = true,
        val faceDetectionTimeout: Long = 10_000,
        val headers: Map<String, String> = emptyMap(),
    )

    enum class RequestType { FACE_MATCH, LIVENESS, SPEECH_TO_TEXT_MATCH }

    var shouldListenForFaceDetection = true
    var faceDetectionTimer: Timer? = null
    /**
     * Set from the Timer's thread by faceDetectionTimerTask, so it is volatile to be seen by
     * readers on other threads.
     */
    @Volatile var isFaceDetectionTimedOut = false
    var isFaceDetectionPass = false
    var isSelfieCaptured = false
    /**
     * While this is empty, imageBody drops the reference part and a face match sends only the
     * selfie.
     */
    var refImageUri: String = ""
    var isFirstStatement = true
    val faceDetectionTimeout: Long get() = videoStatementConfig.faceDetectionTimeout

    val images = mutableListOf<String>()
    /** The server's "result" of each call that succeeded. */
    val results = ConcurrentHashMap<RequestType, String>()
    private val gson = Gson()

    fun isFaceDetectionEnabled(): Boolean = videoStatementConfig.faceDetection

    fun addImage(uri: String) {
        images.add(uri)
    }

    /**
     * Tied to viewModelScope, so the observation stops when this ViewModel is cleared; the
     * returned Job lets a caller stop it sooner.
     */
    fun observeFacePreview(facePreview: HVFacePreview): Job =
        viewModelScope.launch { observeUIState(this@VideoStatementVM, facePreview) }

    /** The liveness and face-match calls made for the selfie, for the screen to wait on. */
    val selfieCalls = MutableStateFlow<List<Job>>(emptyList())

    // A capture with no image makes no call.
    fun makeLivenessAPICall(imageUri: String): Job = viewModelScope.launch {
        // A skipped call still appends its job to selfieCalls, so it counts toward the pair a
        // caller waits for.
        if (imageUri.isNotEmpty()) livenessDeferred(imageBody("image" to imageUri))
    }.also { job -> selfieCalls.update { it + job } }

    fun makeFaceMatchAPICall(imageUri: String): Job = viewModelScope.launch {
        if (imageUri.isNotEmpty()) faceMatchDeferred(imageBody("selfie" to imageUri, "reference" to refImageUri))
    }.also { job -> selfieCalls.update { it + job } }

    /**
     * This job is not added to selfieCalls; callers join the returned Job. The body reads
     * {"statement": .., "transcript": ..}.
     */
    fun makeSpeechToTextMatchCall(statement: String, transcript: String): Job = viewModelScope.launch {
        val body = gson.toJson(mapOf("statement" to statement, "transcript" to transcript))
            .toRequestBody("application/json".toMediaType())
        speechToTextMatchDeferred(body)
    }

    private fun imageBody(vararg images: Pair<String, String>): MultipartBody =
        MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            // Pairs with an empty URI are dropped: ("selfie" to a, "reference" to "") gives a
            // single part.
            images.filter { it.second.isNotEmpty() }.forEach { (name, uri) ->
                val file = File(URI.create(uri))
                addFormDataPart(name, file.name, file.asRequestBody("image/png".toMediaType()))
            }
        }.build()

    /** POSTs [body] to [url]; true when the server answers with status success. */
    suspend fun sendRequest(url: String, body: RequestBody, type: RequestType): Boolean {
        val response = onIO {
            // use closes the response after its code and text are read; a null body throws inside
            // mapCatching, so the Result fails and sendRequest returns false.
            customApiCall(
                scope = viewModelScope,
                timeoutSeconds = 30,
                socketFactory = SocketFactory.getDefault(),
                url = url,
                headers = videoStatementConfig.headers,
                method = "POST",
                body = body,
                maxRetries = 1,
            ).mapCatching { response -> response.use { it.code to it.body!!.string() } }
        }.getOrNull() ?: return false
        val (code, text) = response
        val answer = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return false
        // Both must hold: a 200 answer with {"status":"failure"} returns false and leaves results
        // unchanged.
        if (code !in 200..299 || answer.get("status")?.asString != "success") return false
        // The result is kept as JSON text: {"score":1} stays as that text, a string result keeps
        // its quotes, a missing one becomes empty; a later success of the same type overwrites it.
        results[type] = answer.get("result")?.toString().orEmpty()
        return true
    }
}

/** Marks face detection as timed out: a face seen later no longer counts as a pass. */
internal fun faceDetectionTimerTask(vm: VideoStatementVM): TimerTask = object : TimerTask() {
    override fun run() {
        vm.isFaceDetectionTimedOut = true
    }
}
