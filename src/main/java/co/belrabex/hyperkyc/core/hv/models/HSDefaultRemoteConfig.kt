package co.belrabex.hyperkyc.core.hv.models

/** The server's default feature settings. */
data class HSDefaultRemoteConfig(val features: Map<String, Any>? = null)
