package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.view.View
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.KycTestSupport.pumpUntil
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
    private fun launch() = Robolectric.buildActivity(
        WorkflowLoadingActivity::class.java,
        Intent(app, WorkflowLoadingActivity::class.java)
            .putExtra("appId", "app1").putExtra("workflowId", "wf1").putExtra("transactionId", "tx-1")
    ).setup().get()

    private fun view(activity: Activity, id: Int): View = activity.findViewById<View>(id)!!

    @Test
    fun showsLoaderStartsTransactionAndProceedsWithTheWorkflow() {
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        val activity = launch()
        assertEquals(View.VISIBLE, view(activity, R.id.lav_workflow_loader).visibility)

        pumpUntil { activity.isFinishing && server.received("/v1/startTransaction").isNotEmpty() }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HKWebCoreActivity::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("workflowConfig")!!.contains("wf1"))
        assertTrue(server.received("/v1/startTransaction")[0].text().contains("tx-1"))
    }

    @Test
    fun failedFetchOffersRetry101ThatThenSucceeds() {
        val activity = launch()
        pumpUntil { view(activity, R.id.btn_retry).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.hk_workflow_config_load_error),
            (view(activity, R.id.tv_retry_error) as android.widget.TextView).text.toString())

        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        view(activity, R.id.btn_retry).performClick()
        pumpUntil { activity.isFinishing }
        assertEquals(HKWebCoreActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun networkFailureOffersRetry111AndCancelReturnsIt() {
        server.stop()
        val activity = launch()
        pumpUntil { view(activity, R.id.btn_cancel).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.hk_api_error_message),
            (view(activity, R.id.tv_retry_error) as android.widget.TextView).text.toString())

        view(activity, R.id.btn_cancel).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(111, shadowOf(activity).resultIntent.getIntExtra("errorCode", 0))
    }

    @Test
    fun tamperedWorkflowEndsTheFlowWithError112() {
        server.put("/v1/workflows/app1/wf1", """{"workflowId":"wf1"}""")
        server.alterOnTheWay("/v1/workflows/app1/wf1", """{"workflowId":"evil"}""")
        val activity = launch()
        pumpUntil { activity.isFinishing }
        val handedOn = shadowOf(activity).nextStartedActivity
        assertEquals(112, handedOn.getIntExtra("errorCode", 0))

        // The main flow hands the error back to the host app at once.
        val main = Robolectric.buildActivity(HKWebCoreActivity::class.java, handedOn).setup().get()
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).resultCode)
        assertEquals(112, shadowOf(main).resultIntent.getIntExtra("errorCode", 0))
    }
}
