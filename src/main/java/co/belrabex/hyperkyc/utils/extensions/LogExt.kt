package co.belrabex.hyperkyc.utils.extensions

import java.util.regex.Pattern

/** The `$1`, `$2$3` suffixes of anonymous classes, cut from log tags. */
val ANON_CLASS_PATTERN: Pattern = Pattern.compile("(\\$\\d+)+$")

// The SDK is built for release: its Logcat lines stay off.
private const val DEBUG_BUILD = false

fun isDebug(): Boolean = DEBUG_BUILD

fun isRelease(): Boolean = !DEBUG_BUILD
