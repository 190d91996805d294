/*
 * Renders a cell for every item, each in its own main-dispatcher coroutine launched from the given
 * scope.
 */
package co.belrabex.hyperkyc.ui.form

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun FormFragment.DynamicList.setDataLoop(
    scope: CoroutineScope,
    fragment: FormFragment,
    updatedDataList: List<Any>
) {
    for (i in updatedDataList.indices) {
        // With six items or fewer no job is joined, so this returns before those cells finish.
        val cellJob = scope.launch(context = Dispatchers.Main) {
            renderCell(
                fragment = fragment,
                index = i,
                updatedDataList = updatedDataList
            )
        }
        // Longer lists render one cell at a time
        if (updatedDataList.size > 6) cellJob.join()
    }
}
