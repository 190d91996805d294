/*
 * Sets the picked file's state to Success and changes nothing else.
 */
package co.belrabex.hyperkyc.ui.form

import co.belrabex.hyperkyc.ui.form.models.PickedFile

suspend fun markPickedFileSuccess(pickedFile: PickedFile) {
    pickedFile.state = PickedFile.State.Success
}
