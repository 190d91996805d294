package co.belrabex.hyperkyc.ui.form

import android.view.View

import co.belrabex.hyperkyc.data.models.WorkflowModule

internal suspend fun FormFragment.CompView<out View, out Any>.updateComponentOnMain(it: WorkflowModule.Properties.Section.Component.Handler.ReloadProperties) {
    // No dispatcher switch happens here; the caller's context is used.
    updateComponent(it)
}
