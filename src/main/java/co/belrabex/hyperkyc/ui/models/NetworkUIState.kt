/*
 * A network load's state: loading, failed with a reason, succeeded with data, or network failure.
 */
package co.belrabex.hyperkyc.ui.models

sealed class NetworkUIState<out T> {
    object Loading : NetworkUIState<Nothing>()
    data class Failed(val reason: String) : NetworkUIState<Nothing>()
    data class Success<T>(val data: T) : NetworkUIState<T>()
    object NetworkFailure : NetworkUIState<Nothing>()
}
