/*
 * Holds mutable scan settings with their defaults. version and lastUpdate start at -1, and all
 * three lists start empty.
 */
package com.calveria.android.internal

class ScanConfig {
    var isEnabled: Boolean = true
    var isAutoScan: Boolean = false
    var isCacheEnabled: Boolean = false
    var isSilent: Boolean = false
    var isStrict: Boolean = false
    var version: Int = -1
    var timeout: Int = 300000
    var lastUpdate: Long = -1L
    var paths: List<String> = emptyList()
    var maxCount: Int = 10000
    var delay: Int = 60000
    /**
     * name is computed from decodeString when each instance is constructed.
     */
    var name: String = decodeString("")
    var whitelist: List<String> = emptyList()
    var blacklist: List<String> = emptyList()

    companion object {
        // Each character is XOR-masked with a fixed key and its position
        @JvmStatic
        fun decodeString(s: String): String {
            val result = StringBuilder()
            var index = 0
            while (index < s.length) {
                // The mask is 0xA8CB at index 0 and 0xA8CA at index 1.
                result.append((index % 0xFFFF xor 0xA8CB xor s[index].code).toChar())
                index++
            }
            return result.toString()
        }
    }
}
