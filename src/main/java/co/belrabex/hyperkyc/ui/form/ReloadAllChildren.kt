/*
 * Suspending extension that runs reloadAllChildrenLoop inside the onDefault wrapper.
 */
package co.belrabex.hyperkyc.ui.form

import co.belrabex.hyperkyc.utils.extensions.onDefault

suspend fun FormFragment.DynamicList.reloadAllChildren() {
    onDefault {
        reloadAllChildrenLoop()
    }
}
