/*
 * Attaches a JavaScript bridge to a WebView through a WebViewAdapter, and after each finished page
 * load injects a script and schedules a follow-up run on the main thread. The constructor and
 * onPageFinished both ask isDisabled, which checks the global WebView switch and the API level.
 * newApi reuses an instance already held in the adapter's tag and otherwise builds a new one. The
 * logging flag is static, so it is shared by every instance.
 */
package com.blueware.agent.android.util.performance;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.blueware.agent.android.extension.WebViewTracker;
import com.blueware.agent.android.util.OneapmWebViewClientProxy;
import com.blueware.agent.android.util.JsScripts;
import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;
import com.pelrovo.agent.android.core.utils.AgentSwitches;

public class PelrovoWebViewClientApiImpl implements PelrovoWebViewClientApi {

    /**
     * Name under which the proxy object is exposed to page JavaScript through
     * adapter.initJavascript.
     */
    private static final String JS_INTERFACE_NAME = "__PelroVoInterface";

    /**
     * Set in onPageFinished: mIsInjectedJS once the script has gone to loadUrl, mExecutedJs only
     * after postDelayed returns without throwing.
     */
    public boolean mIsInjectedJS;
    public boolean mExecutedJs;
    protected OneapmWebViewClientProxy proxy;
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread whichever thread
     * built this object.
     */
    public Handler uiHandler;
    /**
     * 标记输出开关，默认输出
     */
    private static boolean logEnabled = true;
    /**
     * 标记是否已经销毁
     */
    private boolean destroyed;

    protected WebViewAdapter adapter;
    private boolean disabled;

    /**
     * The handler and proxy are created before the disabled check, so they exist even when it
     * returns early. In that case adapter stays null and no settings, interface or tracker are set
     * up. initSetting runs before initJavascript, then the tracker is registered under the
     * adapter's web view id.
     */
    public PelrovoWebViewClientApiImpl(WebViewAdapter adapter) {

        mIsInjectedJS = false;
        mExecutedJs = false;
        uiHandler = new Handler(Looper.getMainLooper());

        proxy = new OneapmWebViewClientProxy();
        if (isDisabled()) {
            return;
        }
        disabled = false;
        this.adapter = adapter;
        adapter.initSetting();
        adapter.initJavascript(proxy, JS_INTERFACE_NAME);
        AgentLogManager.getAgentLog().info("pelrovo webview javascript interface :" + JS_INTERFACE_NAME + " add !");
        WebViewTracker.newInstance(adapter.getWebViewId());

    }

    /**
     * Returns true when the switch is off or the SDK is exactly LOLLIPOP (21). For example, SDK 22
     * returns false and is instrumented.
     */
    private boolean isDisabled() {
        if (!AgentSwitches.SWITCH_WEBVIEW) {
            return true;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            AgentLogManager.getAgentLog().info("pelrovo webview  Android.VERSION_CODES.LOLLIPOP disable ! ");
            return true;
        }
        return false;
    }


    /**
     * Returns the instance held in the adapter's tag, or a new one
     *
     * @param webViewAdapter WebView to attach
     * @return The attached Agent to WebView
     */
    public static PelrovoWebViewClientApi newApi(WebViewAdapter webViewAdapter) {
        // A null adapter yields null rather than an exception.
        if (webViewAdapter == null) {
            return null;
        }

        PelrovoWebViewClientApi result = null;
        Object obj = webViewAdapter.getTag();
        // A null tag or one of any other type fails instanceof, so a fresh instance is built
        // instead.
        if (obj instanceof PelrovoWebViewClientApi) {
            result = (PelrovoWebViewClientApi) obj;
        }

        if (result == null) {
            obj = new PelrovoWebViewClientApiImpl(webViewAdapter);
            result = (PelrovoWebViewClientApi) obj;
        }

        return result;

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewAdapter webViewAdapter, String url) {
        // Always false, so the WebView handles every URL load itself.
        return false;
    }

    @Override
    public void onPageFinished(WebViewAdapter webViewAdapter, String url) {
        AgentLogManager.getAgentLog().warning(" onPageFinished callled");
        if (webViewAdapter == null) {
            return;
        }

        // Re-checked here because the switch may have changed since construction.
        if (isDisabled()) {
            return;
        }

        final WebViewAdapter webViewReference = webViewAdapter;

        String js = JsScripts.getJsStr();
        // The script string is handed to loadUrl, and the flag below is set whether or not the
        // load succeeds.
        webViewAdapter.loadUrl(js);
        AgentLogManager.getAgentLog().debug(" js file inject function executed ! ");
        mIsInjectedJS = true;
        try {
            // JsExecuteRunnable runs 1500 ms later. If posting throws, the message is only logged
            // and mExecutedJs stays false.
            uiHandler.postDelayed(new JsExecuteRunnable(this, webViewReference), 1500);
            mExecutedJs = true;
        } catch (Exception e) {

            AgentLogManager.getAgentLog().debug("onPaegFinished:" + e.getMessage());
        }

    }

    /**
     * 在控制台输出信息
     *
     * @param fun    方法名
     * @param object 需要打印的对象
     */
    void logWebConsole(String fun, Object object) {
        if (!logEnabled) {
            return;
        }
        String tmp = String.valueOf(object);
        int logLen = 500;
        // Output is capped at 500 characters. A 620-character value logs its first 500 plus "
        // [...]", while exactly 500 is logged whole.
        if (tmp.length() > logLen) {// 日志太多截断
            AgentLogManager.getAgentLog().info(fun + "Web Console: " + tmp.substring(0, logLen) + " [...]");
        } else {
            AgentLogManager.getAgentLog().info(fun + "Web Console: " + tmp);
        }
    }

    /**
     * 启用日志
     */
    public void enableLogging() {
        // Writes the static flag, so logging is turned on for every instance.
        PelrovoWebViewClientApiImpl.logEnabled = true;
    }

    /**
     * 标记已销毁
     */
    public void onDestroy() {
        destroyed = true;
        // Goes through logWebConsole, so this message is dropped while logging is off.
        logWebConsole("onDestroy", "onDestroy webview will not execute");
    }


}
