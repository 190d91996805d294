/*
 * Measures device storage and returns it as a JSON string of gigabyte figures. getDiskSpaceInfo
 * moves the work onto the IO dispatcher, where collectSpace picks a source by API level:
 * StorageStatsManager in four parallel coroutines on Android O and later, or StatFs block counts
 * of the root and data partitions on older releases. sumPathSizes supplies one more figure by
 * walking a fixed set of locations through directorySize. Errors are caught at each level, logged
 * through ErrorReporter where shown, and replaced by zero, "error" or an empty result.
 */
package com.calveria.android.diskspace

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import com.calveria.android.logging.ErrorReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.text.NumberFormat
import java.util.LinkedList
import java.util.Locale

class DiskSpaceCalculator(
    private val context: Context
) {
    companion object {
        /**
         * Each character is XORed with one fixed key, so applying decode twice gives back the
         * input.
         */
        private fun decode(s: String): String = buildString {
            var index = 0
            while (index < s.length) {
                append((s[index].code xor 0x32B1).toChar())
                index++
            }
        }
    }
    // Locations whose combined size is reported as preload app usage
    private val paths = arrayOfNulls<String>(3).also { array ->
        array[0] = decode("")
        array[1] = decode("")
        array[2] = decode("")
    }
    /**
     * Adds directorySize of each configured path that exists; any throwable escaping the loop
     * makes the whole sum 0 rather than a partial total.
     */
    private fun sumPathSizes(): Long = try {
        var index = 0
        var sum = 0L
        while (index < paths.size) {
            val path = paths[index]
            val file = File(path ?: "")
            if (file.exists()) {
                sum += directorySize(file)
            }
            index++
        }
        sum
    } catch (e: Throwable) {
        0L
    }
    /**
     * A plain file returns its own length. A directory is walked iteratively, breadth-first
     * because removeAt(0) takes from the front, so deep trees need no recursion. The sum counts
     * length() of every entry below the root, directories included, but not the root itself.
     */
    private fun directorySize(file: File): Long = try {
        if (!file.exists()) {
            0L
        } else if (!file.isDirectory) {
            file.length()
        } else {
            val stack: LinkedList<File> = LinkedList()
            stack.add(file)
            var total = 0L
            while (stack.isNotEmpty()) {
                val current = stack.removeAt(0)
                if (current.exists()) {
                    // Unreadable directories return null and are skipped with their subtrees.
                    val children = current.listFiles() ?: continue
                    var index = 0
                    while (index < children.size) {
                        val child = children[index]
                        total += child.length()
                        if (child.isDirectory) {
                            stack.add(child)
                        }
                        index++
                    }
                }
            }
            total
        }
    } catch (e: Throwable) {
        0L
    }
    /**
     * Suspends the caller while collectSpace runs on the IO dispatcher.
     */
    suspend fun getDiskSpaceInfo(): String = queryDiskSpace(context)
    private suspend fun queryDiskSpace(context: Context): String = withContext(Dispatchers.IO) {
        collectSpace(context)
    }
    private suspend fun collectSpace(context: Context): String = try {
        val json = JSONObject()
        val rootStat = StatFs(Environment.getRootDirectory().absolutePath)
        val dataStat = StatFs(Environment.getDataDirectory().absolutePath)
        var totalBytes = 0L
        var freeBytes = 0L
        var dataTotalBytes = 0L
        var preloadUsageBytes = 0L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // Only the first listed volume is looked at; stats are read when it is the primary one
            val firstVolume = storageManager.storageVolumes.firstOrNull { it != null }
            // When the first volume is not primary, all four figures stay 0 and are reported as
            // "0.00".
            if (firstVolume?.isPrimary == true) {
                val statsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                // coroutineScope returns only after all four launches finish, so the values read
                // below are complete. Each variable is written by exactly one coroutine.
                coroutineScope {
                    launch(Dispatchers.IO) {
                        totalBytes = try {
                            // Any exception, a timeout included, leaves this figure at 0 after
                            // logging it.
                            withTimeout(5000) {
                                statsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
                            }
                        } catch (e: Exception) {
                            ErrorReporter.getInstance().logError(e, "DISKSPACE TOTAL")
                            0L
                        }
                    }
                    launch(Dispatchers.IO) {
                        freeBytes = try {
                            withTimeout(5000) {
                                statsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
                            }
                        } catch (e: Exception) {
                            ErrorReporter.getInstance().logError(e, "DISKSPACE FREE")
                            0L
                        }
                    }
                    launch(Dispatchers.IO) {
                        dataTotalBytes = try {
                            withTimeout(5000) {
                                // Converting to Long before multiplying matters: 1,000,000 blocks
                                // of 4096 bytes is 4,096,000,000, past Int range.
                                dataStat.blockCount.toLong() * dataStat.blockSize
                            }
                        } catch (e: Exception) {
                            ErrorReporter.getInstance().logException(e)
                            0L
                        }
                    }
                    launch(Dispatchers.IO) {
                        preloadUsageBytes = try {
                            withTimeout(5000) {
                                sumPathSizes()
                            }
                        } catch (e: Exception) {
                            ErrorReporter.getInstance().logException(e)
                            0L
                        }
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On releases before O, total and free add the system partition to the data partition,
            // while dataTotalBytes covers the data partition alone.
            val systemPartitionTotal = rootStat.blockCountLong * rootStat.blockSizeLong
            val systemPartitionFree = rootStat.availableBlocksLong * rootStat.blockSizeLong
            totalBytes = dataStat.blockCountLong * dataStat.blockSizeLong
            freeBytes = dataStat.availableBlocksLong * dataStat.blockSizeLong
            dataTotalBytes = dataStat.blockCount.toLong() * dataStat.blockSize
            preloadUsageBytes = sumPathSizes()
            totalBytes += systemPartitionTotal
            freeBytes += systemPartitionFree
        } else {
            val systemPartitionTotal = rootStat.blockCount.toLong() * rootStat.blockSize
            val systemPartitionFree = rootStat.availableBlocks.toLong() * rootStat.blockSize
            totalBytes = dataStat.blockCount.toLong() * dataStat.blockSize
            freeBytes = dataStat.availableBlocks.toLong() * dataStat.blockSize
            dataTotalBytes = dataStat.blockCount.toLong() * dataStat.blockSize
            preloadUsageBytes = sumPathSizes()
            totalBytes += systemPartitionTotal
            freeBytes += systemPartitionFree
        }
        // Dividing by 10^9 gives decimal gigabytes, and the English locale with exactly two
        // decimals gives, for example, 64,000,000,000 bytes as "64.00" and 1,234,567,890,123 bytes
        // as "1,234.57".
        val nf = NumberFormat.getNumberInstance(Locale.ENGLISH)
        nf.minimumFractionDigits = 2
        nf.maximumFractionDigits = 2
        val totalGb = nf.format((totalBytes / 1_000_000_000f).toDouble())
        val freeGb = nf.format((freeBytes / 1_000_000_000f).toDouble())
        val userStorageTotalGb = try {
            nf.format((dataTotalBytes / 1_000_000_000f).toDouble())
        } catch (e: Throwable) {
            "error"
        }
        val preloadAppsUsageGb = try {
            nf.format((preloadUsageBytes / 1_000_000_000f).toDouble())
        } catch (e: Throwable) {
            "error"
        }
        // If put fails, the error is logged and the keys added so far are still returned.
        try {
            json.put("total", totalGb)
            json.put("free", freeGb)
            json.put("user_storage_total", userStorageTotalGb)
            json.put("preload_apps_usage", preloadAppsUsageGb)
        } catch (e: JSONException) {
            ErrorReporter.getInstance().logError(e, "DISKSPACE JSON ERROR")
        }
        json.toString()
    } catch (e: Throwable) {
        ErrorReporter.getInstance().logError(e, "DISKSPACE ERROR")
        ""
    }
}
