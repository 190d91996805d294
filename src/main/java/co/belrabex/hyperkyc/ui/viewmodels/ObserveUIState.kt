/*
 * Collects the face preview's state stream and drives the view model's face-detection and selfie
 * flow: a detected face cancels the pending timer and triggers one capture, a lost face schedules
 * a timeout timer, and a capture stores the image and starts liveness and face-match calls.
 */
package co.belrabex.hyperkyc.ui.viewmodels

import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import co.belrabex.hypersnapsdk.components.camera.model.FaceStateUIFlow
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.observeUIState(vm: VideoStatementVM, facePreview: HVFacePreview) {
    ensureActive()

    // Repeated equal states are dropped, so timers and clicks react only to changes.
    facePreview.uiStateFlow.distinctUntilChanged().collect { faceState ->
        when (faceState) {
            is FaceStateUIFlow.Detected -> {
                if (vm.shouldListenForFaceDetection) {
                    vm.faceDetectionTimer?.cancel()
                    // A face found after the timeout fired does not count as a pass.
                    if (!vm.isFaceDetectionTimedOut) {
                        vm.isFaceDetectionPass = true
                    }
                    // Prevents a second capture once a selfie has been taken.
                    if (!vm.isSelfieCaptured) {
                        facePreview.clickPicture()
                    }
                }
            }
            is FaceStateUIFlow.NotDetected -> {
                if (vm.isFaceDetectionEnabled() && vm.shouldListenForFaceDetection) {
                    vm.faceDetectionTimer = Timer()
                    vm.faceDetectionTimer?.schedule(faceDetectionTimerTask(vm), vm.faceDetectionTimeout)
                }
            }
            is FaceStateUIFlow.FaceCapture -> {
                vm.isSelfieCaptured = true
                if (vm.isFirstStatement) {
                    // Only the first statement's capture becomes the reference image.
                    vm.refImageUri = faceState.fullImageUri ?: ""
                }
                faceState.fullImageUri?.let {
                    vm.addImage(it)
                }
                withContext(Dispatchers.Main) {
                    vm.makeLivenessAPICall(faceState.fullImageUri ?: "")
                    vm.makeFaceMatchAPICall(faceState.fullImageUri ?: "")
                }
            }
            FaceStateUIFlow.CameraClosed -> {}
        }
    }
}
