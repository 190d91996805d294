package co.belrabex.hyperkyc.data.network

import android.content.Context
import android.content.pm.PackageManager
import android.webkit.WebView
import co.belrabex.hyperkyc.core.hv.HSBridgeException
import co.belrabex.hyperkyc.core.hv.models.HSDefaultRemoteConfig
import co.belrabex.hyperkyc.core.hv.models.HSUIConfig
import co.belrabex.hyperkyc.data.models.KycCountry
import co.belrabex.hyperkyc.data.models.WorkflowConfig
import co.belrabex.hyperkyc.utils.FormWebViewDriver
import co.belrabex.hyperkyc.utils.extensions.onIO
import co.belrabex.hypersnapsdk.objects.HVError
import co.belrabex.hypersnapsdk.objects.HVResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

/** The SDK's calls to its server, and the results of the prefetch. */
object NetworkRepo {
    /** Manifest meta-data naming the server's base URL. */
    const val BASE_URL_KEY = "co.belrabex.hyperkyc.BASE_URL"
    /** Header carrying the SHA-256 of the body the server sent. */
    const val DIGEST_HEADER = "X-Content-Sha256"

    @Volatile
    var baseUrl: String? = null
        private set

    // A prefetch part that failed or was cancelled reads as none, so the screens fetch afresh.
    @Volatile var prefetchCountriesDeferred: Deferred<List<KycCountry>>? = null
        get() = field?.takeUnless { it.isCancelled }
    @Volatile var prefetchDefaultRemoteConfigDeferred: Deferred<HSDefaultRemoteConfig>? = null
        get() = field?.takeUnless { it.isCancelled }
    @Volatile var prefetchWorkflowConfigDeferred: Deferred<WorkflowConfig?>? = null
        get() = field?.takeUnless { it.isCancelled }
    @Volatile var prefetchTextConfigDeferred: Deferred<Map<String, Map<String, Any>>>? = null
        get() = field?.takeUnless { it.isCancelled }
    @Volatile var prefetchUIConfigDeferred: Deferred<HSUIConfig?>? = null
        get() = field?.takeUnless { it.isCancelled }

    /** The WebView that preloads the web SDK page, so its files are cached before they are shown. */
    var preloadedWebView: WebView? = null
        private set

    private val gson = Gson()
    private val clients = ConcurrentHashMap<String, OkHttpClient>()

    /** Reads the server's base URL from the host app's manifest. */
    fun init(context: Context) {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        appInfo.metaData?.getString(BASE_URL_KEY)?.let { baseUrl = it.trimEnd('/') }
    }

    fun webSdkUrl(): String = "${requireBaseUrl()}/webSdk/index.html"

    fun endpoint(path: String): String = requireBaseUrl() + path

    private fun requireBaseUrl(): String =
        baseUrl ?: throw IllegalStateException("No $BASE_URL_KEY meta-data in the manifest")

    suspend fun callCountriesFetchAPI(cacheDir: File, countriesJson: String? = null): List<KycCountry> {
        val json = countriesJson ?: get(cacheDir, "/v1/countries").first
        val countries: List<KycCountry> = gson.fromJson(json, object : TypeToken<List<KycCountry>>() {}.type)
        return countries.sortedWith(CountryNameComparator())
    }

    suspend fun callDefaultRemoteConfigFetchAPI(
        cacheDir: File,
        defaultRemoteConfigJson: String? = null,
    ): HSDefaultRemoteConfig {
        val json = defaultRemoteConfigJson ?: get(cacheDir, "/v1/remoteConfig/default").first
        return gson.fromJson(json, HSDefaultRemoteConfig::class.java)
    }

    /**
     * Fetches the workflow, taking a cached copy younger than [maxAgeSeconds]. A body that does not
     * match the digest the server sent with it fails with error 112.
     */
    suspend fun callWorkflowConfigFetchAPI(
        appId: String,
        workflowId: String,
        cacheDir: File,
        maxAgeSeconds: Int,
    ): WorkflowConfig {
        val (body, digest) = get(cacheDir, "/v1/workflows/$appId/$workflowId", maxAgeSeconds)
        if (digest == null || digest != sha256(body)) {
            throw HSBridgeException(HVError(112, "Network tampering detected for workflow fetch"), HVResponse())
        }
        val config = gson.fromJson(body, WorkflowConfig::class.java)
        FormWebViewDriver.jsonConfigStore.workflowConfig = config
        return config
    }

    suspend fun prefetchTextConfig(
        appId: String,
        languageCode: String,
        workflowId: String,
        cacheDir: File,
    ): Map<String, Map<String, Any>> {
        val json = get(cacheDir, "/v1/textConfig/$appId/$workflowId/$languageCode").first
        return gson.fromJson(json, object : TypeToken<Map<String, Map<String, Any>>>() {}.type)
    }

    /** The UI colours, or null when they cannot be had (the screens keep their own). */
    suspend fun prefetchUIColorConfig(appId: String, cacheDir: File, workflowId: String): HSUIConfig? =
        runCatching {
            gson.fromJson(get(cacheDir, "/v1/uiConfig/$appId/$workflowId").first, HSUIConfig::class.java)
        }.getOrNull()

    /** Loads the web SDK page in a WebView (main thread) so that it is cached when the flow opens it. */
    fun prefetchWebSDK(context: Context, shouldPreLoadWebSDK: Boolean) {
        if (!shouldPreLoadWebSDK) return
        preloadedWebView = WebView(context.applicationContext).apply {
            settings.javaScriptEnabled = true
            loadUrl(webSdkUrl())
        }
    }

    /** GETs [path]; returns the body and the digest header. */
    private suspend fun get(cacheDir: File, path: String, maxAgeSeconds: Int? = null): Pair<String, String?> =
        onIO {
            val request = Request.Builder().url(endpoint(path)).apply {
                maxAgeSeconds?.let { cacheControl(CacheControl.Builder().maxAge(it, TimeUnit.SECONDS).build()) }
            }.build()
            client(cacheDir).newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                response.body!!.string() to response.header(DIGEST_HEADER)
            }
        }

    private fun client(cacheDir: File): OkHttpClient = clients.getOrPut(cacheDir.path) {
        OkHttpClient.Builder()
            .cache(Cache(File(cacheDir, "hk_http_cache"), 10L * 1024 * 1024))
            .build()
    }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
}
