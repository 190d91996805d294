/*
 * Replaces the adapter row whose uri matches the picked file's uri with that picked file.
 */
package co.belrabex.hyperkyc.ui.form

import co.belrabex.hyperkyc.ui.form.models.PickedFile

suspend fun refreshPickedFileItem(upload: FormFragment.FileUpload, pickedFile: PickedFile) {
    upload.pickedFilesRvAdapter
        .updateItem({ it.uri == pickedFile.uri }, pickedFile)

}
