package co.belrabex.hyperkyc.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

/**
 * Shows a web page of the workflow. The page's redirect comes back through HKRedirectionActivity;
 * its URI is the result.
 */
class HKBrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val data = intent.data ?: return
        setResult(RESULT_OK, Intent().putExtra(EXTRA_DATA, data.toString()))
        finish()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_DATA = "data"
    }
}
