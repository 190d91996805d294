/*
 * One case per native module kind, each carrying its module id; VideoStatement adds its statement
 * text and WebView its URL. MainVM files results by these cases and HKWebCoreActivity runs a
 * module for each.
 */
package co.belrabex.hyperkyc.ui.models

/** A module the workflow runs, asked for by its id. */
sealed class WorkflowUIState {
    abstract val moduleId: String

    data class BarcodeCapture(override val moduleId: String) : WorkflowUIState()
    data class DocCapture(override val moduleId: String) : WorkflowUIState()
    data class FaceCapture(override val moduleId: String) : WorkflowUIState()
    data class Form(override val moduleId: String) : WorkflowUIState()
    data class VideoStatement(override val moduleId: String, val statement: String) : WorkflowUIState()
    data class NFCReader(override val moduleId: String) : WorkflowUIState()
    data class WebView(override val moduleId: String, val url: String) : WorkflowUIState()
}
