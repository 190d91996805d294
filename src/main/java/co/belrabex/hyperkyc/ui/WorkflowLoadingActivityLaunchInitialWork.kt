package co.belrabex.hyperkyc.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches the screen's start transaction and config fetch side by side in [scope].
 */
internal fun WorkflowLoadingActivity.launchInitialWork(scope: CoroutineScope) {
    // Separate launches, so the config fetch does not wait for the transaction to finish.
    scope.launch { performStartTransaction() }
    scope.launch { loadWorkflowConfig() }
}
