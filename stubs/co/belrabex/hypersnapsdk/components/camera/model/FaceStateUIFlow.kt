// Stand-in (device): the states the face-preview camera reports.
package co.belrabex.hypersnapsdk.components.camera.model

sealed class FaceStateUIFlow {
    object Detected : FaceStateUIFlow()
    object NotDetected : FaceStateUIFlow()
    data class FaceCapture(val fullImageUri: String?) : FaceStateUIFlow()
    object CameraClosed : FaceStateUIFlow()
}
