/*
 * Checks that HyperKyc.prefetch loads every config from the local server into NetworkRepo's
 * deferred fields and preloads the web SDK page. It also checks that later screen fetches reuse
 * those results. startServer points the manifest's base URL at the server and clears earlier
 * deferreds, so the test starts with nothing prefetched. runPumping awaits each deferred off the
 * main thread while the main looper keeps running.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.KycTestSupport.runPumping
import co.belrabex.hyperkyc.core.hv.currentUIConfig
import co.belrabex.hyperkyc.data.network.NetworkRepo
import co.belrabex.hyperkyc.data.network.fetchCountriesBody
import co.belrabex.hyperkyc.data.network.fetchDefaultRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrefetchTest {
    private val server = KycTestSupport.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun prefetchFillsEveryConfigAndLaterFetchesReadIt() {
        // The server lists India first.
        server.put("/v1/countries", """[{"id":"in","name":"India"},{"id":"ae","name":"Emirates"}]""")
        server.put("/v1/remoteConfig/default", """{"features":{"useWebCore":true}}""")
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        server.put("/v1/textConfig/app1/wf1/en", """{"start":{"title":"Hello"}}""")
        server.put("/v1/uiConfig/app1/wf1", """{"colors":{"primary":"#123456"}}""")

        // As a host app prefetches.
        val prefetch = HyperKyc.prefetch(app, "app1", "wf1", "en")
        // Waits until the job returned by prefetch completes before any result is read.
        pumpUntil { prefetch.isCompleted }

        // The prefetched countries come back ordered by name: Emirates before India.
        assertEquals(listOf("Emirates", "India"), runPumping { NetworkRepo.prefetchCountriesDeferred!!.await() }.map { it.name })
        assertEquals("wf1", runPumping { NetworkRepo.prefetchWorkflowConfigDeferred!!.await() }!!.workflowId)
        assertEquals("Hello", runPumping { NetworkRepo.prefetchTextConfigDeferred!!.await() }["start"]!!["title"])
        // The UI config is read from the global currentUIConfig, not from a deferred.
        assertEquals("#123456", currentUIConfig!!.colors!!["primary"])
        // The preloaded web view must already have been given the web SDK URL.
        assertEquals(NetworkRepo.webSdkUrl(), shadowOf(NetworkRepo.preloadedWebView).lastLoadedUrl)

        // The screens' fetches take the prefetched results: the server is not asked again.
        val countries = runPumping { fetchCountriesBody(app.cacheDir, null) }
        val remote = runPumping { fetchDefaultRemoteConfig(app.cacheDir, null) }
        assertEquals(2, countries.size)
        assertEquals(true, remote.features!!["useWebCore"])
        // Exactly one request per path shows that fetchCountriesBody and fetchDefaultRemoteConfig
        // used the prefetched results instead of asking the server again.
        assertEquals(1, server.received("/v1/countries").size)
        assertEquals(1, server.received("/v1/remoteConfig/default").size)
    }
}
