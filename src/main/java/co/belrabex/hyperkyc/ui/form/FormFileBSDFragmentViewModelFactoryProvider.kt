/*
 * Lazily supplies the host activity's default ViewModel factory, for building activity-scoped
 * ViewModels from a fragment.
 */
package co.belrabex.hyperkyc.ui.form

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FormFileBSDFragmentViewModelFactoryProvider(
    private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // requireActivity throws if the fragment is not attached yet, so call this only after
        // attachment.
        return fragment
            .requireActivity()
            .defaultViewModelProviderFactory
    }
}
