package co.belrabex.hyperkyc

import android.content.Context
import co.belrabex.hyperkyc.data.network.prefetchInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The SDK's calls for a host app; the flow itself starts with WorkflowLoadingActivity. */
object HyperKyc {
    /**
     * Fetches the workflow's configs, texts and countries and preloads the web SDK before the flow
     * starts. Returns at once; a part that fails is fetched again by the screens.
     */
    @JvmStatic
    fun prefetch(context: Context, appId: String, workflowId: String, languageCode: String): Job =
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { prefetchInternal(true, context.applicationContext, appId, workflowId, languageCode, true) }
        }
}
