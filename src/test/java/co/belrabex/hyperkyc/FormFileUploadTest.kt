/*
 * Exercises the form's fileUpload component. Picked file URIs are copied into hk_form_files under
 * the app's files dir, and each picked item gets a success or error state. Both tests show a
 * one-section form and pick files through onFilesPicked. They then pump the main looper until
 * every adapter item has a non-null state, since the copy result arrives later.
 */
package co.belrabex.hyperkyc

import android.net.Uri
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.ui.form.FormFragment
import co.belrabex.hyperkyc.ui.form.models.PickedFile
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormFileUploadTest {
    @Test
    fun pickedFileIsCopiedAndANameOutsideTheFolderIsRefused() {
        val form = showForm("""{"id":"s1","components":[{"id":"files","type":"fileUpload"}]}""")
        val upload = form.compViews.single() as FormFragment.FileUpload
        val source = File(app.cacheDir, "picked/id-card.txt").apply { parentFile!!.mkdirs(); writeText("card") }
        // The encoded %2F slashes decode to ../../escaped.txt as a name, which would climb out of
        // the target folder if used as is.
        val escaping = Uri.parse("file://${source.parent}/..%2F..%2Fescaped.txt")

        upload.onFilesPicked(listOf(Uri.fromFile(source), escaping))
        // A null state means that item is still being handled, so waiting for all of them avoids
        // reading a half-finished list.
        pumpUntil { upload.pickedFilesRvAdapter.currentItems.all { it.state != null } }

        // Items keep the pick order: the real file first, the escaping one second.
        val (copied, refused) = upload.pickedFilesRvAdapter.currentItems
        assertEquals(PickedFile.State.Success, copied.state)
        assertEquals("card", File(copied.localPath!!).readText())
        assertEquals(File(app.filesDir, "hk_form_files/id-card.txt").path, copied.localPath)
        assertTrue((refused.state as PickedFile.State.Error).message!!.startsWith("Invalid file name"))
        // Refusing the name must also mean nothing was written above the folder.
        assertFalse(File(app.filesDir, "escaped.txt").exists())
    }

    @Test
    fun anotherFileOfTheSameNameKeepsItsOwnContent() {
        val form = showForm("""{"id":"s1","components":[{"id":"files","type":"fileUpload"}]}""")
        val upload = form.compViews.single() as FormFragment.FileUpload
        // Two different source files share the name id-card.txt but hold "front" and "back".
        val (front, back) = listOf("front", "back").map { File(app.cacheDir, "$it/id-card.txt").apply { parentFile!!.mkdirs(); writeText(it) } }

        upload.onFilesPicked(listOf(Uri.fromFile(front)))
        pumpUntil { upload.pickedFilesRvAdapter.currentItems.all { it.state != null } }
        upload.onFilesPicked(listOf(Uri.fromFile(back)))
        pumpUntil { upload.pickedFilesRvAdapter.currentItems.all { it.state != null } }

        // The second copy must not overwrite the first. Each item's localPath still reads its own
        // content, in pick order.
        assertEquals(listOf("front", "back"), upload.pickedFilesRvAdapter.currentItems.map { File(it.localPath!!).readText() })
    }
}
