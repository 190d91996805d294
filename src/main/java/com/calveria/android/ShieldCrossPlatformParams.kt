/*
 * Immutable name and version pair, with a companion helper that maps strings character by
 * character.
 */
package com.calveria.android

data class ShieldCrossPlatformParams(
    val name: String,
    val version: String,
) {
    companion object {
        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decode(s: String): String {
            val result = StringBuilder()
            for (i in s.indices) {
                // The XOR key does not depend on position, so the mapping is its own inverse.
                result.append((s[i].code xor 0xB1A4).toChar())
            }
            return result.toString()
        }
    }
}
