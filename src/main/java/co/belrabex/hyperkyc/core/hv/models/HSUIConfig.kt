package co.belrabex.hyperkyc.core.hv.models

/** The screens' colours (name to #RRGGBB) and fonts (name to font name). */
data class HSUIConfig(
    val colors: Map<String, String>? = null,
    val font: Map<String, String>? = null,
)
