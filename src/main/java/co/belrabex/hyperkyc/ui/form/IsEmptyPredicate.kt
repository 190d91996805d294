/*
 * Function object returning true only when the given URI list is empty.
 */
package co.belrabex.hyperkyc.ui.form

import android.net.Uri

object IsEmptyPredicate :  (List<Uri>)->Boolean{
    override fun invoke(uris: List<Uri>) = uris.isEmpty()
}
