/*
 * Reloads each child with the same-index data; zip stops at the shorter list.
 */
package co.belrabex.hyperkyc.ui.form

internal suspend fun FormFragment.DynamicList.reloadAllChildrenLoop() {
    localCompList.zip(dataList).forEach { (compView, data) ->
        reloadComp(compView, data)
    }
}
