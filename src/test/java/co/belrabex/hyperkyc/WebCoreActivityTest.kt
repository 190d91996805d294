package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreVM
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebCoreActivityTest {
    private val server = KycTestSupport.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun runsEachModuleTheWebSdkAsksForAndSendsTheResultBack() {
        server.put("/v1/countries", """[{"id":"in","name":"India"}]""")
        val activity = Robolectric.buildActivity(
            HKWebCoreActivity::class.java,
            Intent(app, HKWebCoreActivity::class.java)
                .putExtra("appId", "app1").putExtra("workflowId", "wf1").putExtra("transactionId", "tx-1")
                .putExtra("workflowConfig", """{"workflowId":"wf1"}""")
        ).setup().get()
        val webView = activity.webView
        val web = shadowOf(webView)
        assertEquals(NetworkRepo.webSdkUrl(), web.lastLoadedUrl)

        // Page loaded: the web SDK is started with the session.
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        pumpUntil { web.lastEvaluatedJavascript?.contains("hkWebCore.init") == true }
        assertTrue(web.lastEvaluatedJavascript.contains("\"transactionId\":\"tx-1\""))
        assertTrue(web.lastEvaluatedJavascript.contains("\"name\":\"India\""))

        val bridge = web.getJavascriptInterface(HKWebCoreActivity.JS_BRIDGE) as HKWebCoreVM
        fun ask(json: String): String {
            val before = web.lastEvaluatedJavascript
            bridge.startModule(json)
            pumpUntil { web.lastEvaluatedJavascript !== before }
            return web.lastEvaluatedJavascript
        }
        assertTrue(ask("""{"type":"doc","moduleId":"doc1"}""").let { it.contains("doc1") && it.contains("imageUri") })
        assertTrue(ask("""{"type":"face","moduleId":"face1"}""").let { it.contains("face1") && it.contains("imageUri") })
        assertTrue(ask("""{"type":"nfc","moduleId":"nfc1"}""").contains("uid"))
        // The stand-in camera sees no barcode: empty data goes back.
        assertTrue(ask("""{"type":"barcode","moduleId":"bc1"}""").let { it.contains("bc1") && !it.contains("response") })

        // The webview module opens the browser; its result, or nothing, is sent back.
        bridge.startModule("""{"type":"webview","moduleId":"web1","url":"http://127.0.0.1:1/kyc"}""")
        pumpUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val browser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(HKBrowserActivity::class.java.name, browser.intent.component!!.className)
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK,
            Intent().putExtra("data", "hyperkyc://redirect/done"))
        assertTrue(web.lastEvaluatedJavascript.contains("hyperkyc://redirect/done"))

        bridge.startModule("""{"type":"webview","moduleId":"web2","url":"http://127.0.0.1:1/kyc"}""")
        pumpUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(web.lastEvaluatedJavascript.contains("\"dataSent\":true"))
    }
}
