/*
 * Robolectric tests drive the workflow-loading screen the way a host app would, against a local
 * server from KycTestSupport that serves canned workflow, text, country and remote-config answers.
 * Each test seeds routes with server.put, launches the screen with app id, workflow id and
 * transaction id extras, and pumps the looper until the screen either finishes or shows its retry
 * views. It then checks the next started activity or the result the screen set. Some tests call
 * HyperKyc.prefetch first, so the loading screen and the web-core screen must reuse or replace
 * what the prefetch left in NetworkRepo.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.view.View
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
import co.belrabex.hyperkyc.data.network.NetworkRepo
import java.net.URI
import kycserver.KycServer
import co.belrabex.hyperkyc.ui.WorkflowLoadingActivity
import co.belrabex.hyperkyc.webCore.ui.HKWebCoreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WorkflowLoadingActivityTest {
    private val server = KycTestSupport.startServer()

    @After
    fun stop() = server.stop()

    // As a host app starts the flow.
    private fun launch(workflowId: String = "wf1") = Robolectric.buildActivity(
        WorkflowLoadingActivity::class.java,
        Intent(app, WorkflowLoadingActivity::class.java)
            .putExtra("appId", "app1").putExtra("workflowId", workflowId).putExtra("transactionId", "tx-1")
    ).setup().get()

    /**
     * Waits for the screen to finish first, because the handed-on intent is recorded only then;
     * nextStartedActivity takes that intent off the queue, so a second call returns the next one.
     */
    private fun handedOn(activity: Activity): Intent {
        pumpUntil { activity.isFinishing }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * The !! turns a missing view into an immediate NullPointerException at the lookup.
     */
    private fun view(activity: Activity, id: Int): View = activity.findViewById<View>(id)!!

    @Test
    fun showsLoaderStartsTransactionAndProceedsWithTheWorkflow() {
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        val activity = launch()
        // Checked right after setup with no pumping, so the loader must already be visible while
        // the fetch is still in flight.
        assertEquals(View.VISIBLE, view(activity, R.id.lav_workflow_loader).visibility)

        // Both conditions are awaited because finishing and the start-transaction request can
        // happen in either order; waiting on finishing alone could read an empty request list.
        pumpUntil { activity.isFinishing && server.received("/v1/startTransaction").isNotEmpty() }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HKWebCoreActivity::class.java.name, next.component!!.className)
        // The fetched workflow JSON reaches the next screen as the workflowConfig string extra.
        assertTrue(next.getStringExtra("workflowConfig")!!.contains("wf1"))
        // The transaction id from the launch intent ("tx-1") must appear in the start-transaction
        // request body.
        assertTrue(server.received("/v1/startTransaction")[0].text().contains("tx-1"))
    }

    @Test
    fun failedFetchOffersRetry101ThatThenSucceeds() {
        // A 404 for a workflow whose id holds "112" is no tampering.
        val activity = launch("kyc112")
        // Nothing is seeded for kyc112 yet, so the fetch fails and the screen offers retry with
        // the config-load error, rather than ending the flow.
        pumpUntil { view(activity, R.id.btn_retry).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.hk_workflow_config_load_error),
            (view(activity, R.id.tv_retry_error) as android.widget.TextView).text.toString())

        // Seeding only after the failure shows that retry issues a new request instead of reusing
        // the failed answer.
        server.put("/v1/workflows/app1/kyc112", """{"workflowId":"kyc112"}""")
        view(activity, R.id.btn_retry).performClick()
        pumpUntil { activity.isFinishing }
        assertEquals(HKWebCoreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun retryAfterAnOutageSendsTheStartTransactionAgain() {
        // The port is kept so the replacement server listens at the same URL the screen already
        // uses.
        val port = URI(server.url()).port
        // Stopping before launch makes every request fail at the network level.
        server.stop()
        val activity = launch()
        pumpUntil { view(activity, R.id.btn_retry).visibility == View.VISIBLE }
        val outageEnds = System.currentTimeMillis() + 3_000 // the start's own retries are over
        pumpUntil { System.currentTimeMillis() > outageEnds }

        // A new server on the old port, with empty request records, so anything received below was
        // sent after the retry.
        val back = KycServer().start(port)
        try {
            back.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
            view(activity, R.id.btn_retry).performClick()
            // The retry must send start-transaction again, because the replacement server has not
            // seen the first one.
            pumpUntil { activity.isFinishing && back.received("/v1/startTransaction").isNotEmpty() }
        } finally {
            back.stop()
        }
    }

    @Test
    fun hostPrefetchServesOnlyTheWorkflowItFetched() {
        // These four routes answer everything the prefetch asks for with "en"; the wf2 route
        // serves the later launch, which was not prefetched.
        server.put("/v1/countries", "[]")
        server.put("/v1/remoteConfig/default", "{}")
        server.put("/v1/textConfig/app1/wf1/en", "{}")
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        server.put("/v1/workflows/app1/wf2", """{"workflowId":"wf2"}""")
        val prefetch = HyperKyc.prefetch(app, "app1", "wf1", "en")
        pumpUntil { prefetch.isCompleted }

        assertTrue(handedOn(launch("wf1")).getStringExtra("workflowConfig")!!.contains("wf1"))
        // Exactly one request for wf1, the prefetch's, shows the loading screen took the
        // prefetched config instead of fetching again.
        assertEquals(1, server.received("/v1/workflows/app1/wf1").size)
        // wf2 was not prefetched, so the screen fetches it itself and hands on wf2's config rather
        // than the prefetched wf1.
        assertTrue(handedOn(launch("wf2")).getStringExtra("workflowConfig")!!.contains("wf2"))
    }

    @Test
    fun failedPrefetchLeavesTheScreensToFetchAfresh() {
        server.put("/v1/countries", """[{"id":"in","name":"India"}]""")
        server.put("/v1/remoteConfig/default", "{}")
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        // No texts for "fr": that part fails while the slow ones are on their way, and they are cancelled,
        // the workflow config while the loading screen awaits it.
        server.answerLate("/v1/textConfig/app1/wf1/fr", 2500)
        // The texts fail after 2.5 s, while countries and the workflow answer only after 4 s.
        server.answerLate("/v1/countries", 4000)
        server.answerLate("/v1/workflows/app1/wf1", 4000)
        val prefetch = HyperKyc.prefetch(app, "app1", "wf1", "fr")
        // Waiting until the workflow deferred is active makes the launch below find the prefetch
        // still running and await it.
        pumpUntil { NetworkRepo.prefetchWorkflowConfigDeferred?.isActive == true }

        val main = Robolectric.buildActivity(HKWebCoreActivity::class.java, handedOn(launch())).setup().get()
        // The prefetch has completed by the time the screen hands on, since the failed texts part
        // ended it early.
        assertTrue(prefetch.isCompleted)
        val web = shadowOf(main.webView)
        // Robolectric's WebView loads no page, so onPageFinished is called by hand to start the
        // script injection.
        web.webViewClient.onPageFinished(main.webView, web.lastLoadedUrl)
        // The country list from the server must still reach the page, since the prefetched request
        // was cancelled.
        pumpUntil { web.lastEvaluatedJavascript?.contains("India") == true }
    }

    @Test
    fun webSdkInitIsSentWhenAPrefetchPartIsCancelledWhileAwaited() {
        server.put("/v1/textConfig/app1/wf1/fr", """{"start":{"title":"Bonjour"}}""")
        server.put("/v1/remoteConfig/default", "{}")
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        server.answerLate("/v1/countries", 2500) // none held: that part fails, cancelling the texts on their way
        server.answerLate("/v1/textConfig/app1/wf1/fr", 4500)
        HyperKyc.prefetch(app, "app1", "wf1", "fr")
        // Waits for the workflow part to complete, so the loading screen takes it from the
        // prefetch while the delayed texts are still pending.
        pumpUntil { NetworkRepo.prefetchWorkflowConfigDeferred?.isCompleted == true }

        val main = Robolectric.buildActivity(HKWebCoreActivity::class.java, handedOn(launch())).setup().get()
        val web = shadowOf(main.webView)
        web.webViewClient.onPageFinished(main.webView, web.lastLoadedUrl) // the init awaits the prefetched texts
        pumpUntil { web.lastEvaluatedJavascript?.contains("hkWebCore.init") == true }
        // The init script must carry the workflow config even though the texts part was cancelled.
        assertTrue(web.lastEvaluatedJavascript!!.contains("\"workflowId\":\"wf1\""))
    }

    @Test
    fun networkFailureOffersRetry111AndCancelReturnsIt() {
        // With no server, every request fails at the network, which the screen reports with the
        // API error message instead of the config-load one.
        server.stop()
        val activity = launch()
        pumpUntil { view(activity, R.id.btn_cancel).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.hk_api_error_message),
            (view(activity, R.id.tv_retry_error) as android.widget.TextView).text.toString())

        view(activity, R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // getIntExtra defaults to 0, so the check fails if the result intent lacks the errorCode
        // extra.
        assertEquals(111, shadowOf(activity).resultIntent.getIntExtra("errorCode", 0))
    }

    @Test
    fun tamperedWorkflowEndsTheFlowWithError112() {
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        // The answer is changed in transit to name a workflow id other than the one requested; the
        // screen still hands on, with error code 112 in the intent.
        server.alterOnTheWay("/v1/workflows/app1/wf1", """{"workflowId":"evil"}""")
        val activity = launch()
        pumpUntil { activity.isFinishing }
        val handedOn = shadowOf(activity).nextStartedActivity
        assertEquals(112, handedOn.getIntExtra("errorCode", 0))

        // The main flow hands the error back to the host app at once.
        val main = Robolectric.buildActivity(HKWebCoreActivity::class.java, handedOn).setup().get()
        // The main screen finishes during setup, before loading any page.
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).resultCode)
        assertEquals(112, shadowOf(main).resultIntent.getIntExtra("errorCode", 0))
    }
}
