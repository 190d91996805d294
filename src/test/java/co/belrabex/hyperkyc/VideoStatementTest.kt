/*
 * Drives VideoStatementVM against the local server. The view model watches an HVFacePreview and
 * starts a face detection timer. Once a face is seen it captures a selfie and calls the liveness
 * and face match endpoints, storing each response body in results under its RequestType. vm()
 * builds a fresh view model whose three URLs point at the server.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.ui.viewmodels.VideoStatementVM
import co.belrabex.hyperkyc.ui.viewmodels.VideoStatementVM.RequestType
import co.belrabex.hypersnapsdk.components.camera.HVFacePreview
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoStatementTest {
    private val server = KycTestSupport.startServer()

    @After
    fun stop() = server.stop()

    private fun vm() = VideoStatementVM(
        VideoStatementVM.VideoStatementConfig(
            livenessUrl = server.url() + "/v1/liveness",
            faceMatchUrl = server.url() + "/v1/faceMatch",
            speechToTextMatchUrl = server.url() + "/v1/speechToTextMatch",
        )
    )

    @Test
    fun detectedFaceIsCapturedAndCheckedThenTheStatementIsMatched() {
        val vm = vm()
        val preview = HVFacePreview(File(app.cacheDir, "faces"))
        vm.observeFacePreview(preview)
        preview.faceSeen(false)
        // faceSeen(false) starts the detection timer. Waiting for the timer makes the later
        // faceSeen(true) arrive while detection is running.
        pumpUntil { vm.faceDetectionTimer != null }
        preview.faceSeen(true)
        // Both calls run in the background, so the test waits for both results.
        pumpUntil { vm.results.containsKey(RequestType.LIVENESS) && vm.results.containsKey(RequestType.FACE_MATCH) }

        assertTrue(vm.isFaceDetectionPass && vm.isSelfieCaptured)
        assertFalse(vm.refImageUri.isEmpty())
        // The single captured selfie is both the only image and the reference image.
        assertEquals(listOf(vm.refImageUri), vm.images)
        assertEquals("""{"live":"yes"}""", vm.results[RequestType.LIVENESS])
        // The first statement's selfie is also the reference image.
        assertEquals("""{"match":"yes"}""", vm.results[RequestType.FACE_MATCH])
        // The face match request is a multipart form with a part named "reference".
        assertTrue(server.received("/v1/faceMatch")[0].text().contains("name=\"reference\""))

        // The statement and the transcript differ in case and in the final period. The call is
        // still made and its response body stored as is.
        vm.makeSpeechToTextMatchCall("I agree to the terms", "i agree to the terms.")
        pumpUntil { vm.results.containsKey(RequestType.SPEECH_TO_TEXT_MATCH) }
        assertEquals("""{"match":"yes"}""", vm.results[RequestType.SPEECH_TO_TEXT_MATCH])
    }

    @Test
    fun aCaptureWithNoImageMakesNoCall() {
        val vm = vm()
        // What observeUIState passes for a capture with no image.
        val calls = listOf(vm.makeLivenessAPICall(""), vm.makeFaceMatchAPICall(""))
        // Each call returns a job. Both must complete rather than be cancelled.
        pumpUntil { calls.all { it.isCompleted } }
        assertFalse(calls.any { it.isCancelled })
        // received() with no path lists every request, so an empty list means neither endpoint was
        // hit.
        assertTrue(server.received().isEmpty())
    }
}
