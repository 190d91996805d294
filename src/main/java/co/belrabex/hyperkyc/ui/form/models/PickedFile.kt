/*
 * A picked file's name and Uri, plus a mutable local copy path and an Error or Success state.
 */
package co.belrabex.hyperkyc.ui.form.models

import android.net.Uri

data class PickedFile(
    val name: String?,
    val uri: Uri?,
    var localPath: String? = null,
    var state: State? = null,
) {
    sealed class State {
        data class Error(val message: String?) : State()
        object Success : State()
    }
}
