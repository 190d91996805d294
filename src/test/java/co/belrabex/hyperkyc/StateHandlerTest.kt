/*
 * Checks that state outlives a recreated screen. HKWebCoreActivity puts the UI config and the
 * module results into its saved Bundle, and a new activity set up from that Bundle gets them back.
 * HSStateHandler keeps a result on disk only when told the activity is being destroyed, and hands
 * it out once. A server is started for each test and stopped after it.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.core.hv.HSBridgeException
import co.belrabex.hyperkyc.core.hv.currentUIConfig
import co.belrabex.hyperkyc.core.hv.models.HSUIConfig
import co.belrabex.hyperkyc.core.hv.setUIConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.HSStateHandler
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreVM
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StateHandlerTest {
    private val server = KycTestSupport.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun uiConfigSurvivesTheScreenBeingRecreated() {
        val intent = Intent(app, HKWebCoreActivity::class.java).putExtra("appId", "app1")
        val first = Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup()
        val saved = HSUIConfig(colors = mapOf("primary" to "#102030"))
        setUIConfig(app, saved)
        val state = Bundle()
        // The Bundle is saved while the config is "saved". Resetting the global afterwards mimics
        // a fresh process that has lost it.
        first.saveInstanceState(state)
        setUIConfig(app, HSUIConfig()) // a new process starts without it

        // Setting up from the Bundle must bring currentUIConfig back to the saved value.
        Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup(state)
        assertEquals(saved, currentUIConfig)
    }

    @Test
    fun aRecreatedMainFlowStillHasItsResults() {
        val intent = Intent(app, HKWebCoreActivity::class.java).putExtra("appId", "app1").putExtra("transactionId", "tx-1")
        val first = Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup()
        val web = shadowOf(first.get().webView)
        (web.getJavascriptInterface(HKWebCoreActivity.JS_BRIDGE) as HKWebCoreVM).startModule("""{"type":"doc","moduleId":"doc1"}""")
        // Wait until the doc module's reply reaches the page, so its result is recorded before the
        // state is saved.
        pumpUntil { web.lastEvaluatedJavascript?.contains("doc1") == true }
        val state = Bundle()
        first.saveInstanceState(state) // the process then ends

        // The new activity gets only the Bundle, so the doc1 result recorded by the first activity
        // must come from it.
        val second = Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup(state).get()
        // An error or cancel ends the flow with its code, the results still with it.
        (shadowOf(second.webView).getJavascriptInterface(HKWebCoreActivity.JS_BRIDGE) as HKWebCoreVM)
            .finish("""{"status":"user_cancelled","errorCode":103,"errorMessage":"Cancelled"}""")
        pumpUntil { second.isFinishing }
        val result = shadowOf(second).resultIntent
        // A user_cancelled finish ends with RESULT_CANCELED and passes errorCode 103 on.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).resultCode)
        assertEquals(103, result.getIntExtra("errorCode", 0))
        assertTrue(result.getStringExtra("results")!!.contains("\"doc1\""))
    }

    @Test
    fun resultIsKeptOnlyWhenDestroyedAndReadOnce() {
        // The handler gets its own folder under the cache dir.
        val handler = HSStateHandler(File(app.cacheDir, "state-test").apply { mkdirs() })
        val result = HyperKycData(docResults = mutableListOf(HyperKycData.DocResult("doc1")))
        handler.storeState(result, isActivityDestroyed = false)
        // A state stored while not destroyed is not kept, so retrieval fails with error code 117.
        assertEquals(117, assertThrows(HSBridgeException::class.java) { handler.retrieveState<HyperKycData>() }.error.errorCode)

        handler.storeState(result, isActivityDestroyed = true)
        assertEquals(result, handler.retrieveState<HyperKycData>())
        // A second read fails with 117 again, because reading consumes the stored state.
        assertEquals(117, assertThrows(HSBridgeException::class.java) { handler.retrieveState<HyperKycData>() }.error.errorCode)
    }
}
