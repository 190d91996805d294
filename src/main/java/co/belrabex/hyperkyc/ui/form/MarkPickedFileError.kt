/*
 * Sets the picked file's state to Error, using the throwable's message, else a name-or-uri
 * message, else null when uri is absent.
 */
package co.belrabex.hyperkyc.ui.form

import co.belrabex.hyperkyc.ui.form.models.PickedFile

suspend fun markPickedFileError(pickedFile: PickedFile, throwable: Throwable) {
    val errorMessage = throwable.message
        ?: pickedFile.takeIf { it.uri != null }
            ?.let { "Error loading file: ${it.name ?: it.uri}" }
    pickedFile.state = PickedFile.State.Error(errorMessage)
}
