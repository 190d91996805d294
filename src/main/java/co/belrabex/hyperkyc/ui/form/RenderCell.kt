/*
 * Builds one grid cell of a dynamic list from its items generator and fills it with data. The new
 * component is registered in both the list's and the fragment's component lists, then rendered. A
 * container also gets its subcomponents created, rendered and stored as children before the data
 * is loaded and the click handler attached.
 */
package co.belrabex.hyperkyc.ui.form

import android.widget.LinearLayout

import co.belrabex.hyperkyc.ui.custom.DynamicListGridLayout
import co.belrabex.hyperkyc.utils.extensions.Margin
import co.belrabex.hyperkyc.utils.extensions.dp

internal suspend fun FormFragment.DynamicList.renderCell(
    fragment: FormFragment,
    index: Int,
    updatedDataList: List<Any>
) {
    val cellLayout = (view as DynamicListGridLayout).addCell(index)
    val cView = fragment.createComponent(
        cellLayout,
        component.itemsGenerator!!
    )
    localCompList.add(cView)
    fragment.compViews.add(cView)
    val data = updatedDataList[index]
    // Render failures are swallowed, so the cell still gets its children, data and click handler.
    runCatching {
        cView.render(Margin(top = 6.dp, bottom = 6.dp))
    }

    if (cView is FormFragment.Container) {
        cView.component.subComponents?.let { subComponents ->
            fragment.createComponents(
                cView.view as LinearLayout,
                subComponents
            ).also { cViewList ->
                fragment.renderAll(cViewList, Margin(bottom = 12.dp))
                cView.childCompViews = cViewList
            }
        }
    }
    reloadComp(cView, data)
    setItemGeneratorClickHandler(cView, data)
}
