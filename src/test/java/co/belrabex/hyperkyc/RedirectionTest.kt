/*
 * Follows a redirect deep link through two activities. HKRedirectionActivity receives the VIEW
 * intent, starts HKBrowserActivity with the same URI and finishes. The browser that is already
 * open receives that intent through onNewIntent and finishes with the URI as its result. The
 * activities are built separately, so the test hands the forwarded intent to the browser itself.
 */
package co.belrabex.hyperkyc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import co.belrabex.hyperkyc.KycTestSupport.app
import co.belrabex.hyperkyc.ui.HKBrowserActivity
import co.belrabex.hyperkyc.ui.HKRedirectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RedirectionTest {
    @Test
    fun redirectIsForwardedToTheBrowserWhichReturnsIt() {
        val uri = Uri.parse("hyperkyc://redirect?status=done")
        val redirect = Robolectric.buildActivity(HKRedirectionActivity::class.java, Intent(Intent.ACTION_VIEW, uri)).setup().get()
        val forwarded = shadowOf(redirect).nextStartedActivity
        assertTrue(redirect.isFinishing)
        assertEquals(HKBrowserActivity::class.java.name, forwarded.component!!.className)
        assertEquals(uri, forwarded.data)
        // CLEAR_TOP together with SINGLE_TOP makes an existing browser on top of the task receive
        // the intent instead of a new instance being created.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, forwarded.flags)

        // The browser that opened the page gets it through onNewIntent and returns it.
        val browser = Robolectric.buildActivity(
            HKBrowserActivity::class.java, Intent(app, HKBrowserActivity::class.java).putExtra("url", "http://127.0.0.1:1/page")
        ).setup()
        // Delivers the forwarded intent to the open browser as a new intent.
        browser.newIntent(forwarded)
        assertTrue(browser.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(browser.get()).resultCode)
        // The result carries the whole URI string, query included, in the "data" extra.
        assertEquals(uri.toString(), shadowOf(browser.get()).resultIntent.getStringExtra("data"))
    }
}
