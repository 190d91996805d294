package com.calveria.android.location

import android.content.Context
import com.calveria.android.internal.NativeUtils

/** DeviceInfoCollector over the record's location tracker. */
abstract class BaseTask(
    context: Context,
    config: String?,
    nativeUtils: NativeUtils,
    spec: CacheRecord
) : DeviceInfoCollector(context, spec.tracker, config ?: "", nativeUtils)
