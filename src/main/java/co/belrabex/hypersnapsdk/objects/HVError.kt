/*
 * Carries an error code and its message, paired with an HVResponse.
 */
package co.belrabex.hypersnapsdk.objects

data class HVError(val errorCode: Int, val errorMessage: String)
