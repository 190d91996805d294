package co.belrabex.hyperkyc.ui.form

import co.belrabex.hyperkyc.R

internal object LoadDataLayoutId : Function1<Int, Int> {
    override fun invoke(viewType: Int): Int {
        // The view type is ignored; every item uses one layout.
        return R.layout.hk_rv_item_form_list
    }
}
