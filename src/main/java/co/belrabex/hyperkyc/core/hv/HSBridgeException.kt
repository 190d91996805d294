/*
 * Wraps an HVError and its HVResponse; the exception message is the error's text.
 */
package co.belrabex.hyperkyc.core.hv

import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse

class HSBridgeException(val error: HVError, val response: HVResponse) : Exception(error.errorMessage)
