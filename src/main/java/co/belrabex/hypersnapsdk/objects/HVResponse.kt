package co.belrabex.hypersnapsdk.objects

/** The capture response that goes with an [HVError]; empty when nothing was captured. */
data class HVResponse(val imageUri: String? = null)
