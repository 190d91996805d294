/*
 * Copies a content Uri's bytes into a file, creating parent directories; both streams are closed,
 * and an unopenable Uri throws FileNotFoundException.
 */
package co.belrabex.hyperkyc.utils.extensions

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException

fun copyFileTo(srcUri: Uri, resolver: ContentResolver, dstPath: File) {
    val input = resolver.openInputStream(srcUri) ?: throw FileNotFoundException("Cannot open $srcUri")
    dstPath.parentFile?.mkdirs()
    input.use { src -> dstPath.outputStream().use { src.copyTo(it) } }
}
