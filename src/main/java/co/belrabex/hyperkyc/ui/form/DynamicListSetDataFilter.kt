/*
 * Predicate that matches component views whose component id equals the id of the dynamic list's
 * items generator.
 */
package co.belrabex.hyperkyc.ui.form

import android.view.View

internal class DynamicListSetDataFilter(private val list: FormFragment.DynamicList) :
    Function1<FormFragment.CompView<out View, out Any>, Boolean> {
    override fun invoke(compView: FormFragment.CompView<out View, out Any>): Boolean {
        return compView.component.id == list.component.itemsGenerator?.id
    }
}
