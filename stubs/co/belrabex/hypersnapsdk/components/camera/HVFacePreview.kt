// Stand-in (device): the face-preview camera. faceSeen() plays its face detector; clickPicture()
// hands back a small image file; say() plays what its microphone hears, transcript() hands it back.
package co.belrabex.hypersnapsdk.components.camera

import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class HVFacePreview(private val outputDir: File) {
    private val state = MutableSharedFlow<FaceStateUIFlow>(replay = 1, extraBufferCapacity = 16)
    val uiStateFlow: Flow<FaceStateUIFlow> = state
    private var shots = 0
    @Volatile private var heard = ""

    fun say(text: String) {
        heard = text
    }

    fun transcript(): String = heard

    fun faceSeen(found: Boolean) {
        state.tryEmit(if (found) FaceStateUIFlow.Detected else FaceStateUIFlow.NotDetected)
    }

    fun clickPicture() {
        val file = HVCamera.capture(outputDir, "face_${++shots}")
        state.tryEmit(FaceStateUIFlow.FaceCapture(file.toURI().toString()))
    }

    fun close() {
        state.tryEmit(FaceStateUIFlow.CameraClosed)
    }
}
