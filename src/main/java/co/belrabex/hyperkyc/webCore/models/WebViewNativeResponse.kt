/*
 * Data holder that overrides the base response fields and adds optional data and a sent flag;
 * every field has a default, so callers can pass any subset.
 */
package co.belrabex.hyperkyc.webCore.models

import androidx.annotation.Keep

/**
 * Stops code shrinking from removing or renaming this class.
 */
@Keep
data class WebViewNativeResponse(
    override val response: String? = null,
    override val errorMessage: String? = null,
    override val errorCode: Int? = null,
    override val isBackPressed: Boolean = false,
    val data: String? = null,
    val dataSent: Boolean = false
) : WebCoreNativeResponse()
