/*
 * Suspending extension that passes the reload properties straight to updateComponent without
 * changing the coroutine context itself.
 */
package co.belrabex.hyperkyc.ui.form

import android.view.View

import co.belrabex.hyperkyc.data.models.WorkflowModule

internal suspend fun FormFragment.CompView<out View, out Any>.updateComponentOnMain(properties: WorkflowModule.Properties.Section.Component.Handler.ReloadProperties) {
    updateComponent(properties)
}
