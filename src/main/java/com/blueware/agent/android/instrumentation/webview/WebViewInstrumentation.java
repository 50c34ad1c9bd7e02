package com.blueware.agent.android.instrumentation.webview;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blueware.agent.android.instrumentation.ReplaceCallSite;
import com.blueware.agent.android.util.performance.PelrovoWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;
import com.pelrovo.agent.android.core.utils.AgentSwitches;

/**
 * Call-site replacements for the WebView client setters. The client is always set first. A monitor
 * is attached only when the webview switch is on, the SDK is not Lollipop, and the SDK is
 * Honeycomb or later.
 */
public class WebViewInstrumentation {

    @ReplaceCallSite
	/**
     * Call instead of {@link WebView#setWebChromeClient(WebChromeClient webChromeClient)}
     *
     * @param webView
     *            The WebView that needs interception
     * @param client
     *            The WebChromeClient that wants to start monitor web page loading
     *            progress
     */
    public static void setWebChromeClient(WebView webView, WebChromeClient client) {

        // A null webView or client makes the call a no-op, so the real setter is not called
        // either.
        if (webView != null && client != null) {
            webView.setWebChromeClient(client);
            if (!AgentSwitches.SWITCH_WEBVIEW) {
                return;
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            // Key -1 holds the monitor, so a repeated call does not create a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && null == webView.getTag(-1)) {
                webView.setTag(-1, new PelrovoWebViewClientApiImpl(
                        WebViewAdapterFactory.newWebViewAdapter(webView)));
            }
        }
    }
	
    @ReplaceCallSite
    /**
     * Call instead of WebView#setWebViewClient(WebViewClient client)
     *
     * @param webView
     *            The WebView
     * @param client
     *            The WebViewClient that want to start page finish event
     */
    public static void setWebViewClient(WebView webView, WebViewClient client) {

        if (webView != null && client != null) {
            webView.setWebViewClient(client);
            if (!AgentSwitches.SWITCH_WEBVIEW) {
                return;
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && null == webView.getTag(-1)) {
                // Stored under key -1, so the view's plain tag is left as it is.
                webView.setTag(-1, new PelrovoWebViewClientApiImpl(WebViewAdapterFactory
                        .newWebViewAdapter(webView)));
            }
        }
    }
	
}
