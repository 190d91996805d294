/*
 * Fills a RootDetector's result flags in two passes. When the native library is available, one
 * native result is fetched and each of its flags is copied onto the owner through RootDetector's
 * static setters. Any exception there goes to ErrorReporter, so flags set before the failure keep
 * their values. The second pass always runs: it stores the checkNative and checkSystemProps
 * results and may recompute the Xposed flag, and its exceptions are ignored.
 */
package com.calveria.android.detection

import com.calveria.android.internal.NativeLoader
import com.calveria.android.logging.ErrorReporter

internal class RootCheckTask(private val owner: RootDetector) {

    fun execute() {
        if (NativeLoader.isNativeAvailable()) {
            try {
                // All flags below come from this single result object, so they describe the same
                // native check.
                val nativeResult = RootDetector.getResult(owner)
                RootDetector.setDetectedDevKeys(owner, nativeResult.isDetectedDevKeys)
                RootDetector.setDetectedTestKeys(owner, nativeResult.isDetectedTestKeys)
                RootDetector.setNotFoundReleaseKeys(owner, nativeResult.isNotFoundReleaseKeys)
                RootDetector.setFoundDangerousProps(owner, nativeResult.isFoundDangerousProps)
                RootDetector.setPermissiveSelinux(owner, nativeResult.isPermissiveSelinux)
                RootDetector.setSuExists(owner, nativeResult.isSuExists)
                RootDetector.setAccessedSuperuserApk(owner, nativeResult.isAccessedSuperuserApk)
                RootDetector.setFoundSuBinary(owner, nativeResult.isFoundSuBinary)
                RootDetector.setFoundBusyboxBinary(owner, nativeResult.isFoundBusyboxBinary)
                RootDetector.setFoundResetprop(owner, nativeResult.isFoundResetprop)
                RootDetector.setFoundWrongPathPermission(owner, nativeResult.isFoundWrongPathPermission)
                // Mount status does not come from nativeResult; it is queried from the owner
                // separately.
                RootDetector.setMountStatus(owner, RootDetector.getMountStatus(owner))
                // This has its own try so that a failure reading the Xposed flag does not send the
                // whole native pass to ErrorReporter.
                try {
                    RootDetector.setFoundXposed(owner, nativeResult.isFoundXposed)
                } catch (ignored: Exception) {}
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
            }
        } else {
            ErrorReporter.getInstance().log(decodeString(""))
        }
        try {
            RootDetector.setNativeResult(owner, RootDetector.checkNative(owner))
            RootDetector.setSystemPropsResult(owner, RootDetector.checkSystemProps(owner))
            // The Xposed flag is recomputed only when isCheckFailed is false, and it then
            // overwrites the value set in the native pass.
            if (!RootDetector.isCheckFailed(owner)) {
                RootDetector.setFoundXposed(owner, RootDetector.checkXposed(owner))
            }
        } catch (ignored: Exception) {}
    }

    companion object {
        // Masks each character with the next value of a 16-bit LFSR keystream
        @JvmStatic
        fun decodeString(s: String): String {
            // The key advances before each character is masked, so the seed itself is never used:
            // 0x314 has feedback bit 1, which gives 0x818A as the first mask.
            var key = 0x314
            val result = StringBuilder()
            var i = 0
            while (i < s.length) {
                val feedback = key xor (key shr 2) xor (key shr 3) xor (key shr 5)
                // Masking with 0xFFFF keeps the state within 16 bits, so each masked value fits a
                // Char and the output has the input's length.
                key = ((key shr 1) or ((feedback and 1) shl 15)) and 0xFFFF
                result.append((s[i].code xor key).toChar())
                i++
            }
            return result.toString()
        }
    }
}
