package com.calveria.android.location

import com.calveria.android.diskspace.IdProvider
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import java.util.concurrent.ConcurrentHashMap

class DataCollector(private val source: IdProvider, private val nativeUtils: NativeUtils) {

    fun collectEntries(): List<TaskSpec> {
        if (!NativeLoader.isNativeAvailable()) {
            return arrayListOf()
        }

        return listOf(
            TaskSpec(
                TAG + '1',
                0,
                null,
                {
                    val key = nativeUtils.getKeyValue("")
                    val map = ConcurrentHashMap<String, Any>()
                    map[key] = source.fetchId()
                    map
                },
                6
            )
        )
    }

    companion object {
        private val TAG = DataCollector::class.java.simpleName
    }
}
