package co.belrabex.hyperkyc.ui

/**
 * Finishes with an error result carrying the retry error code and message,
 * without proceeding to MainActivity.
 */
internal fun WorkflowLoadingActivity.finishWithRetryError(errorCode: Int?, retryError: String?) {
    // Either argument may be null and is passed through unchanged.
    finishWithResult(
        status = "error",
        error = errorCode,
        retryError = retryError,
        proceedToMainActivity = false
    )
}
