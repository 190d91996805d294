package co.belrabex.hyperkyc.ui.form

import co.belrabex.hyperkyc.ui.form.models.PickedFile
import co.belrabex.hyperkyc.utils.extensions.copyFileTo
import java.io.File

/**
 * Copies the picked file into formFilesDir under its own name (numbered when a file has it already)
 * and records its path. Name and uri must be non-null.
 */
suspend fun copyPickedFile(formFilesDir: File, pickedFile: PickedFile, fragment: FormFragment) {

    var dstFile = File(formFilesDir, pickedFile.name!!)
    // Names such as "../x" that resolve outside formFilesDir throw IllegalArgumentException.
    require(isInsideDir(formFilesDir, dstFile)) { "Invalid file name: ${pickedFile.name}" }
    // A file of that name may hold another document picked before: the copy then takes the first
    // free "1-name", "2-name", ... beside it (createNewFile claims it, so picks at once don't share it).
    dstFile.parentFile?.mkdirs()
    var n = 0
    while (!dstFile.createNewFile()) dstFile = File(dstFile.parentFile, "${++n}-${File(pickedFile.name).name}")
    copyFileTo(
        srcUri = pickedFile.uri!!,
        resolver = fragment.contentResolver,
        dstPath = dstFile
    )
    pickedFile.localPath = dstFile.path

}

private fun isInsideDir(baseDir: File, file: File): Boolean {
    val basePath = baseDir.canonicalFile.path
    val filePath = file.canonicalFile.path
    // The trailing separator stops "/files2/a" matching the base "/files".
    val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
    return filePath.startsWith(prefix)
}
