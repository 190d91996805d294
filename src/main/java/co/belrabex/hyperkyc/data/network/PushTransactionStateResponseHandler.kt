/*
 * Serves as a `(Throwable) -> Unit` function that rethrows whatever throwable it receives.
 */
package co.belrabex.hyperkyc.data.network

internal object PushTransactionStateResponseHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throw throwable;
    }
}
