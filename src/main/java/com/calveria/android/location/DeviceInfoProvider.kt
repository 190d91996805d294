package com.calveria.android.location

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.calveria.android.internal.DeviceProbe
import com.calveria.android.internal.NativeLoader
import com.calveria.android.internal.NativeUtils
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

abstract class DeviceInfoProvider(val context: Context, val nativeUtils: NativeUtils) {

    private fun queryMediaCount(context: Context): String {
        if (!DeviceProbe.isPermissionGranted(context, decode("")))
            return decode("")
        return try {
            val selectionArgs = arrayOf(
                (Environment.getExternalStorageDirectory().toString() + decode("")).lowercase(
                    Locale.getDefault()
                ).hashCode().toString()
            )
            val projection = arrayOf(decode(""))
            val selection = decode("")
            val query: Cursor? = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
            )
            val count = query?.count
            query?.close()
            count.toString()
        } catch (e: Exception) {
            decode("")
        }
    }

    private fun fillDeviceInfo(context: Context, map: ConcurrentHashMap<String, String>) {
        var callState = decode("")
        val level = DeviceProbe.getCallLevel(context)
        val details = HashMap<String, String>()
        try {
            if (Build.VERSION.SDK_INT < 31) {
                val manager = context.getSystemService(decode("")) as? TelephonyManager
                if (manager != null && manager.callState == 2) {
                    callState = decode("")
                }
            } else if (DeviceProbe.hasPermission(context, decode(""))) {
                val manager = context.getSystemService(decode("")) as? TelecomManager
                if (manager != null) {
                    callState = (manager.isInCall && level >= 2).toString()
                }
            }
        } catch (e: Exception) {
            // the call state is optional; keep the default on failure
        }
        val status = if (callState == decode("")) decode("")
        else if (level >= 2) decode("") else decode("")
        details[decode("")] = level.toString()
        details[decode("")] = callState
        map[nativeUtils.getKeyValue(decode(""))] = status
        map[nativeUtils.getKeyValue(decode(""))] = Gson().toJson(details)
    }

    fun collectEntries(): List<TaskSpec> {
        if (!NativeLoader.isNativeAvailable()) {
            return emptyList()
        }

        return listOf(
            TaskSpec(
                TAG + "",
                0,
                null,
                {
                    val map = ConcurrentHashMap<String, String>()
                    map[nativeUtils.getKeyValue("")] = queryMediaCount(context)
                    map
                },
                6
            ),
            TaskSpec(
                TAG + "",
                0,
                null,
                {
                    val map = ConcurrentHashMap<String, String>()
                    fillDeviceInfo(context, map)
                    map
                },
                6
            )

        )
    }

    companion object {
        private val TAG = DeviceInfoProvider::class.java.simpleName

        // XORs each character with a 16-bit LFSR key stream
        @JvmStatic
        fun decode(s: String): String {
            val builder = StringBuilder()
            var key = '\u0986'.code
            for (ch in s) {
                key = ((key shr 1) or ((((key shr 0) xor (key shr 2) xor (key shr 3) xor (key shr 5)) and 1) shl 15)) and 0xFFFF
                builder.append((ch.code xor key).toChar())
            }
            return builder.toString()
        }
    }
}
