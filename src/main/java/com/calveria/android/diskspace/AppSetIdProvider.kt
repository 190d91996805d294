/*
 * Reads the Play services app set ID scope and ID and returns them as a JSON string. The
 * constructor starts the asynchronous request. fetchJson attaches a completion listener that fills
 * a JSONObject and releases a latch, then waits up to 500 ms. The listener and the final
 * serialization both lock on the JSONObject, so a late result is never written while it is being
 * converted. After a timeout or failure, the result holds whatever was filled so far, possibly
 * just "{}".
 */
package com.calveria.android.diskspace

import android.content.Context
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task
import com.calveria.android.Shield
import com.calveria.android.internal.InternalLogger
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class AppSetIdProvider constructor(context: Context) {
    private val scopeKey = decode("")
    private val idKey = decode("")
    private var client: AppSetIdClient = AppSet.getClient(context.applicationContext)
    /**
     * The task is created once at construction, so repeated fetchJson calls share one request and
     * each adds another listener.
     */
    private var idInfoTask: Task<AppSetIdInfo> = client.appSetIdInfo

    fun fetchJson(): Any {
        val json = JSONObject()
        try {
            val countDownLatch = CountDownLatch(1)
            idInfoTask.addOnCompleteListener { task: Task<AppSetIdInfo> -> synchronized(json) {
                try {
                    task.result
                        .also { idInfo ->
                            idInfo.scope.also { scope ->
                                json.put(scopeKey, scope)
                            }
                            idInfo.id.also { id ->
                                json.put(idKey, id)
                            }
                        }
                } catch (e: Exception) {
                    // Counts down on failure too, so the waiting thread is released at once rather
                    // than after the full timeout.
                    countDownLatch.countDown()
                    return@addOnCompleteListener
                }
                countDownLatch.countDown()
            } }
            try {
                // The boolean result of await is ignored; a timeout simply falls through to return
                // the current contents.
                countDownLatch.await(500L, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                InternalLogger.forLevel(Shield.LOG_LEVEL).log(e, decode(""))
            }
        } catch (e: Exception) {
        }
        return synchronized(json) { json.toString() }
    }

    companion object {
        /** Decodes an obfuscated string literal. */
        @JvmStatic
        fun decode(s: String): String {
            val result = StringBuilder()
            for (i in s.indices) {
                result.append((s[i].code xor 0x5A7).toChar())
            }
            return result.toString()
        }
    }
}
