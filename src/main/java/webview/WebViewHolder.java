package webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.core.FlowManager;
import app.core.ViewManager;
import story.model.AdData;

/**
 * A WebView showing a WEBVIEW element's page (the element's value). The page reaches the flow's
 * action listener through the "FlowBridge" JavaScript object:
 * FlowBridge.handleAction(action, actionData, platform).
 */
public class WebViewHolder extends WebView {
    public final AdData adData;
    public FlowManager.ActionListener actionListener;
    public String campaignId = "";

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewHolder(Context context, AdData adData) {
        super(context);
        this.adData = adData;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "FlowBridge");
        // An empty value loads a blank page, so a preload waiting for the page still finishes.
        loadUrl(adData.value != null && !adData.value.isEmpty() ? adData.value : "about:blank");
    }

    public void setActionListener(FlowManager.ActionListener listener) {
        this.actionListener = listener;
        this.campaignId = ViewManager.getCampaignId();
    }

    @JavascriptInterface
    public void handleAction(String action, String actionData, String platform) {
        FlowManager.ActionListener listener = actionListener;
        if (listener != null) {
            post(() -> listener.handleAction(campaignId, action, action, actionData, platform, false, false));
        }
    }
}
