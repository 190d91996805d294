/*
 * Holds one process-wide ShieldCrossPlatformParams value that callers set and read through static
 * accessors, and maps strings with a position-dependent character XOR.
 */
package com.calveria.android

object ShieldCrossPlatformHelper {
    private lateinit var parameters: ShieldCrossPlatformParams

    /** Decodes an obfuscated string literal. */
    @JvmStatic
    fun decode(s: String): String {
        val result = StringBuilder()
        for (i in s.indices) {
            // Each character is XORed with its index modulo 0xFFFF and a fixed constant, so
            // applying the function twice gives back the input.
            result.append(((i % 0xFFFF) xor 0x1D3F xor s[i].code).toChar())
        }
        return result.toString()
    }

    @JvmStatic
    fun getCrossPlatformParameters(): ShieldCrossPlatformParams? {
        // Returns null until setCrossPlatformParameters has run, instead of letting the lateinit
        // read throw.
        if (!::parameters.isInitialized) {
            return null
        }
        return parameters
    }

    @JvmStatic
    fun setCrossPlatformParameters(params: ShieldCrossPlatformParams) {
        parameters = params
    }
}
