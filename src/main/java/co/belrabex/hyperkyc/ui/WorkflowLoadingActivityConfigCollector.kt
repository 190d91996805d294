/*
 * Maps each workflow-config fetch state onto the loading screen and the activity's navigation.
 * Loading shows the loader, Success hands the config to proceedToMainActivity, and the two failure
 * kinds hide the loader and either end the screen or show retry with an error code. Retry is
 * hidden again on Loading and Success, so a new fetch clears a previous error.
 */
package co.belrabex.hyperkyc.ui

import android.view.View
import co.belrabex.hyperkyc.R
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.databinding.HkActivityWorkflowLoadingBinding
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import kotlinx.coroutines.flow.FlowCollector

/**
 * UI collector for WorkflowConfig state that drives the loader and routes the
 * user into MainActivity on success.
 */
internal class WorkflowLoadingActivityConfigCollector(
    private val activity: WorkflowLoadingActivity,
    private val binding: HkActivityWorkflowLoadingBinding,
) : FlowCollector<NetworkUIState<WorkflowConfig>> {

    override suspend fun emit(value: NetworkUIState<WorkflowConfig>) {
        when (value) {
            is NetworkUIState.Loading -> {
                activity.showRetry(show = false)
                // Cancel is hidden while a fetch is in flight.
                binding.lavWorkflowLoader.visibility = View.VISIBLE
                binding.btnCancel.visibility = View.GONE
            }
            is NetworkUIState.Failed -> {
                binding.lavWorkflowLoader.visibility = View.GONE
                // This is a substring match on the reason text: a reason such as "E112" finishes
                // with error 112 and proceedToMainActivity = true instead of offering retry, while
                // "E101" falls to the else branch.
                if (value.reason.contains("112")) {
                    activity.finishWithResult(
                        status = "error",
                        transactionID = null,
                        error = 112,
                        retryError = "Network tampering detected for workflow fetch",
                        proceedToMainActivity = true
                    )
                } else {
                    activity.showRetry(
                        show = true,
                        errorCode = 101,
                        retryError = activity.getString(R.string.hk_workflow_config_load_error)
                    )
                }
            }
            is NetworkUIState.Success -> {
                activity.showRetry(show = false)
                activity.proceedToMainActivity(value.data)
            }
            is NetworkUIState.NetworkFailure -> {
                binding.lavWorkflowLoader.visibility = View.GONE
                // Transport-level failures get code 111 and the generic API message, which keeps
                // them apart from Failed's code 101.
                activity.showRetry(
                    show = true,
                    errorCode = 111,
                    retryError = activity.getString(R.string.hk_api_error_message)
                )
            }
        }
    }
}
