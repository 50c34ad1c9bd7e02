// Stands in for Tencent's X5 browser SDK (com.tencent.smtt.sdk, not served): the page callbacks the app
// overrides, called by the stand-in WebView from the platform's.
package com.tencent.smtt.sdk;

public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }
}
