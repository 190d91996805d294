/*
 * Runs a whole flow through HKWebCoreActivity. The activity loads the web SDK page and calls
 * hkWebCore.init once the page finishes. It then handles each module the page requests through the
 * JS bridge and evaluates JavaScript that carries that module's result. The test plays the page's
 * part by calling startModule and finish on the HKWebCoreVM registered as the bridge, and reads
 * each reply from the last evaluated script. Modules run one at a time: doc, face, nfc, barcode,
 * form, video statement and two webview runs, then finish returns the results to the host.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.view.View
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.form.FormFragment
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
                .putExtra("workflowConfig", """{"workflowId":"wf1","modules":[{"id":"form1","type":"form",
                  "properties":{"sections":[{"id":"s1","components":[{"id":"grid","type":"list","items":["A","B"],
                  "itemsGenerator":{"id":"cell","type":"text"}}]}]}}]}""")
        ).setup().get()
        val webView = activity.webView
        val web = shadowOf(webView)
        // The web SDK page is loaded as soon as the activity is set up.
        assertEquals(NetworkRepo.webSdkUrl(), web.lastLoadedUrl)

        // Page loaded: the web SDK is started with the session.
        web.webViewClient.onPageFinished(webView, web.lastLoadedUrl)
        // init is evaluated after the load callback, so it is awaited. Its payload holds the
        // session's transactionId and the countries served by the server.
        pumpUntil { web.lastEvaluatedJavascript?.contains("hkWebCore.init") == true }
        assertTrue(web.lastEvaluatedJavascript.contains("\"transactionId\":\"tx-1\""))
        assertTrue(web.lastEvaluatedJavascript.contains("\"name\":\"India\""))

        val bridge = web.getJavascriptInterface(HKWebCoreActivity.JS_BRIDGE) as HKWebCoreVM
        // The reply is detected by reference, so any newly evaluated script counts, even one with
        // identical text.
        fun ask(json: String): String {
            val before = web.lastEvaluatedJavascript
            bridge.startModule(json)
            pumpUntil { web.lastEvaluatedJavascript !== before }
            return web.lastEvaluatedJavascript
        }
        // Capture modules reply with their module id and an imageUri.
        assertTrue(ask("""{"type":"doc","moduleId":"doc1"}""").let { it.contains("doc1") && it.contains("imageUri") })
        assertTrue(ask("""{"type":"face","moduleId":"face1"}""").let { it.contains("face1") && it.contains("imageUri") })
        assertTrue(ask("""{"type":"nfc","moduleId":"nfc1"}""").contains("uid"))
        // The barcode reply must carry its module id and the fixed value the test expects.
        assertTrue(ask("""{"type":"barcode","moduleId":"bc1"}""").let { it.contains("bc1") && it.contains("KYC0000000001") })

        // The form module shows its section; the submitted values go back.
        bridge.startModule("""{"type":"form","moduleId":"form1"}""")
        // The form is added as a fragment tagged with its module id, and its view appears later.
        pumpUntil { (activity.supportFragmentManager.findFragmentByTag("form1") as FormFragment?)?.view != null }
        val form = activity.supportFragmentManager.findFragmentByTag("form1") as FormFragment
        val grid = form.compViews.first { it.component.id == "grid" } as FormFragment.DynamicList
        pumpUntil { grid.localCompList.size == 2 }
        // Clicking the second item selects "B".
        grid.localCompList[1].view.performClick()
        val beforeForm = web.lastEvaluatedJavascript
        form.requireView().findViewById<View>(R.id.hk_form_submit)!!.performClick()
        pumpUntil { web.lastEvaluatedJavascript !== beforeForm }
        // The form's values sit inside the script as escaped JSON, hence the escaped quotes around
        // grid and B.
        assertTrue(web.lastEvaluatedJavascript.let { it.contains("form1") && it.contains("grid\\\":\\\"B") })

        // The video statement: the face preview's selfie is checked and what was said is matched.
        bridge.startModule("""{"type":"videoStatement","moduleId":"vs1","statement":"I agree"}""")
        // The face preview exists only after the video statement module has started.
        pumpUntil { activity.facePreview != null }
        // The spoken words are given before the face is shown.
        activity.facePreview!!.say("i agree")
        val beforeVideo = web.lastEvaluatedJavascript
        activity.facePreview!!.faceSeen(true)
        // Twenty seconds, since this reply waits on the liveness, face match and speech match
        // calls.
        pumpUntil(20_000) { web.lastEvaluatedJavascript !== beforeVideo }
        assertTrue(web.lastEvaluatedJavascript.let { js ->
            js.contains("vs1") && listOf("LIVENESS", "FACE_MATCH", "SPEECH_TO_TEXT_MATCH").all { js.contains(it) }
        })

        // The webview module opens the browser; its result, or nothing, is sent back.
        bridge.startModule("""{"type":"webview","moduleId":"web1","url":"http://127.0.0.1:1/kyc"}""")
        // The browser is started for a result, so the test waits until that start has been
        // requested.
        pumpUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val browser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(HKBrowserActivity::class.java.name, browser.intent.component!!.className)
        // Plays the browser returning the redirect URI.
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK,
            Intent().putExtra("data", "hyperkyc://redirect/done"))
        // The reply is checked at once, with no pumping in between.
        assertTrue(web.lastEvaluatedJavascript.contains("hyperkyc://redirect/done"))

        bridge.startModule("""{"type":"webview","moduleId":"web2","url":"http://127.0.0.1:1/kyc"}""")
        pumpUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // A cancelled browser returns no data at all.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Even with nothing returned, a reply is sent, and it has dataSent set to true.
        assertTrue(web.lastEvaluatedJavascript.contains("\"dataSent\":true"))

        // The web SDK ends the flow: the host gets RESULT_OK with every module's result.
        bridge.finish("""{"status":"auto_approved"}""")
        // finish ends the activity, which is awaited before the result is read.
        pumpUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("auto_approved", result.getStringExtra("status"))
        assertEquals("tx-1", result.getStringExtra("transactionId"))
        val results = result.getStringExtra("results")!!
        // Each listed module id must appear, in quotes, in the results JSON.
        listOf("doc1", "nfc1", "bc1", "form1", "vs1", "web1").forEach { assertTrue(it, results.contains("\"$it\"")) }
    }
}
