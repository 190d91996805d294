/*
 * Reflects the start-transaction request only on the shared loader view: Loading shows it, Failed
 * hides it, and Success and NetworkFailure leave the UI alone. The config collector drives the
 * same lavWorkflowLoader, so whichever state arrives last sets its visibility.
 */
package co.belrabex.hyperkyc.ui

import android.view.View
import co.belrabex.hyperkyc.databinding.HkActivityWorkflowLoadingBinding
import co.belrabex.hyperkyc.ui.models.NetworkUIState
import okhttp3.Response
import kotlinx.coroutines.flow.FlowCollector

/**
 * UI collector for the in-flight start transaction.
 */
internal class WorkflowLoadingActivityTransactionCollector(
    private val binding: HkActivityWorkflowLoadingBinding,
) : FlowCollector<NetworkUIState<Result<Response>>> {

    override suspend fun emit(value: NetworkUIState<Result<Response>>) {
        when (value) {
            is NetworkUIState.Loading -> {
                binding.lavWorkflowLoader.visibility = View.VISIBLE
            }
            is NetworkUIState.Failed -> {
                binding.lavWorkflowLoader.visibility = View.GONE
            }
            is NetworkUIState.Success -> Unit
            is NetworkUIState.NetworkFailure -> Unit
        }
    }
}
