package co.belrabex.hyperkyc.webCore.models

import androidx.annotation.Keep

/** The result of a capture or reader module; a null [response] is empty data. */
@Keep
data class NativeCaptureResponse(
    val moduleId: String,
    override val response: String? = null,
    override val errorMessage: String? = null,
    override val errorCode: Int? = null,
    override val isBackPressed: Boolean = false
) : WebCoreNativeResponse()
