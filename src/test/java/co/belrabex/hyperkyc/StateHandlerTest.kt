package co.belrabex.hyperkyc

import android.content.Intent
import android.os.Bundle
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.core.hv.HSBridgeException
import co.belrabex.hyperkyc.core.hv.currentUIConfig
import co.belrabex.hyperkyc.core.hv.models.HSUIConfig
import co.belrabex.hyperkyc.core.hv.setUIConfig
import co.belrabex.hyperkyc.data.models.result.HyperKycData
import co.belrabex.hyperkyc.utils.HSStateHandler
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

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
        first.saveInstanceState(state)
        setUIConfig(app, HSUIConfig()) // a new process starts without it

        Robolectric.buildActivity(HKWebCoreActivity::class.java, intent).setup(state)
        assertEquals(saved, currentUIConfig)
    }

    @Test
    fun resultIsKeptOnlyWhenDestroyedAndReadOnce() {
        val handler = HSStateHandler(File(app.cacheDir, "state-test").apply { mkdirs() })
        val result = HyperKycData(docResults = mutableListOf(HyperKycData.DocResult("doc1")))
        handler.storeState(result, isActivityDestroyed = false)
        assertEquals(117, assertThrows(HSBridgeException::class.java) { handler.retrieveState<HyperKycData>() }.error.errorCode)

        handler.storeState(result, isActivityDestroyed = true)
        assertEquals(result, handler.retrieveState<HyperKycData>())
        assertEquals(117, assertThrows(HSBridgeException::class.java) { handler.retrieveState<HyperKycData>() }.error.errorCode)
    }
}
