package co.belrabex.hyperkyc.ui

import android.view.View

/**
 * Sets a retry-related view's visibility to GONE or VISIBLE depending on [show].
 */
internal inline class WorkflowLoadingActivityRetryVisibility(private val show: Boolean) {
    operator fun invoke(view: View) {
        // GONE, not INVISIBLE, so hidden views give up their layout space.
        view.visibility = if (show) View.VISIBLE else View.GONE
    }
}
