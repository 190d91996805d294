/*
 * Describes a JSON POST request for BaseRequest, with the URL as endpoint and headers built by
 * BaseRequest.buildHeaders from the URL and API key. Version and body come from setters that fall
 * back to a decoded default when given null. Responses are ignored, and errors are only forwarded
 * to ErrorReporter, with nothing stored for the caller.
 */
package com.calveria.android.request

import com.calveria.android.ShieldException
import com.calveria.android.logging.ErrorReporter

class HttpRequest(
    private val url: String,
    private val path: String,
    private val apiKey: String
) : BaseRequest() {

    private var version: String = decrypt("")
    private val headers: HashMap<String, String> = HashMap()
    override fun endpoint() = url
    override fun requestPath() = decrypt("")
    /**
     * The headers map is reused and refilled on each call, so buildHeaders values overwrite any
     * earlier ones with the same key.
     */
    override fun requestHeaders() = headers.apply { putAll(BaseRequest.buildHeaders(url, apiKey)) }
    override fun requestMethod(): BaseRequest.HttpMethod = BaseRequest.HttpMethod.POST
    override fun bodyType(): BaseRequest.BodyType =
        BaseRequest.BodyType.JSON

    private var params: Map<String, Any?>? = null
    fun setVersion(version: String?) {
        this.version = version ?: decrypt("")
    }

    override fun onResponse(response: String?) {

    }


    private var body: String = decrypt("")

    override fun requestBody() = body
    fun setBody(body: String?) {
        this.body = body ?: decrypt("")
    }

    override fun requestParams(): Map<String, Any?> = params ?: LinkedHashMap()
    override fun onError(e: ShieldException?) {
        try {
            // HTTP-kind errors also pass their response body. A null or non-HTTP error is reported
            // with just its message.
            if (e != null && e.kind == ShieldException.Kind.HTTP) {
                ErrorReporter.getInstance().report(
                    e,
                    decrypt(""),
                    e.message,
                    e.body
                )
            } else {
                ErrorReporter.getInstance().report(
                    e,
                    e?.message
                )
            }
        } catch (ignored: Exception) {
        }
    }

    override fun getVersion(): String = version

    companion object {
        // Each character is XORed with the next value of a 16-bit LFSR keystream
        @JvmStatic
        fun decrypt(message: String): String {
            var key = 7384
            val sb = StringBuilder()
            for (index in message.indices) {
                // The key after each step depends only on the seed and the step count. Decoding
                // the output a second time therefore returns the original string.
                val bit = (key xor (key shr 2) xor (key shr 3) xor (key shr 5)) and 1
                key = ((key shr 1) or (bit shl 15)) and 0xFFFF
                sb.append((message[index].code xor key).toChar())
            }
            return sb.toString()
        }


    }


}
