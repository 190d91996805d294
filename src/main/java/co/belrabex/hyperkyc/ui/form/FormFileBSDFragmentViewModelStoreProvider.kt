/*
 * Lazily supplies the host activity's ViewModelStore, so the ViewModels it holds are scoped to
 * that activity.
 */
package co.belrabex.hyperkyc.ui.form

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class FormFileBSDFragmentViewModelStoreProvider(
    private val fragment: Fragment,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // requireActivity throws if the fragment is not yet attached.
        return fragment
            .requireActivity()
            .viewModelStore
    }
}
