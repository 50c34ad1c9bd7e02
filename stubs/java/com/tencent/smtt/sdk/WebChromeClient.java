// Stands in for Tencent's X5 browser SDK (com.tencent.smtt.sdk, not served): the platform's chrome client.
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
