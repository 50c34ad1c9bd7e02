/*
 * Builds Intents that open UnifiedBrowserActivity and starts them from the caller's Activity. Each
 * Intent carries a "browser_type" extra of "my_browser", "service" or "bulletin", plus extras for
 * that mode. createBrowserIntent only returns an Intent with the type set, so the caller must add
 * extras and start it. Every start method builds its own Intent and calls startActivity at once.
 * Extra keys are string literals, so the receiving activity must read them with exactly the same
 * spelling.
 */
package com.bramero.library_tbs;

import android.app.Activity;
import android.content.Intent;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;

/**
 * 浏览器迁移助手类
 * 用于启动统一浏览器 UnifiedBrowserActivity
 */
public class BrowserMigrationHelper {

    /**
     * 创建浏览器Intent
     */
    public static Intent createBrowserIntent(Activity activity, String browserType) {
        // browserType is stored as given, with no check against the known values, and a null type
        // is put as is; url and other extras are left for the caller to add before starting.
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        intent.putExtra("browser_type", browserType);
        return intent;
    }

    /**
     * 启动我的浏览器
     */
    public static void startMyBrowser(Activity activity, String url) {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        // Without a "browser_type" other than "my_browser", the receiver has only the url to go
        // on, since no upload flags are set here.
        intent.putExtra("browser_type", "my_browser");
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * 启动我的浏览器（带上传功能）
     */
    public static void startMyBrowser(Activity activity, String url, boolean isUpload, boolean hideFunction2) {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        intent.putExtra("browser_type", "my_browser");
        intent.putExtra("url", url);
        // These flags are stored as boolean extras, so the receiver has to read them with
        // getBooleanExtra under the same camel-case keys.
        intent.putExtra("isUpload", isUpload);
        intent.putExtra("hideFunction2", hideFunction2);
        activity.startActivity(intent);
    }

    /**
     * 启动服务浏览器
     */
    public static void startServiceBrowser(Activity activity, String url, String appId, String appName) {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        // "service" is also the type used by startBrowserWithTicket and startBrowserWithIcon, so
        // the receiver tells these launches apart only by which extra keys are present.
        intent.putExtra("browser_type", "service");
        intent.putExtra("url", url);
        intent.putExtra("app_id", appId);
        intent.putExtra("app_name", appName);
        activity.startActivity(intent);
    }

    /**
     * 启动服务浏览器（带个性化功能）
     */
    public static void startServiceBrowser(Activity activity, String url, String appId, String appName, 
                                         String personalize, boolean noNetwork, boolean hideRight) {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        intent.putExtra("browser_type", "service");
        intent.putExtra("url", url);
        intent.putExtra("app_id", appId);
        intent.putExtra("app_name", appName);
        // personalize is a String extra, while "no_network" and "hideRight" are booleans; the key
        // styles differ, snake case for one and camel case for the other, and must be matched
        // exactly.
        intent.putExtra("personalize", personalize);
        intent.putExtra("no_network", noNetwork);
        intent.putExtra("hideRight", hideRight);
        activity.startActivity(intent);
    }

    /**
     * 启动通知详情浏览器
     */
    public static void startBulletinDetailBrowser(Activity activity, String bulletinId, String appName, String fileName) {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        // The bulletin mode passes no url; the receiver gets an "id" and a "fileName" instead and
        // must work out what to load from them.
        intent.putExtra("browser_type", "bulletin");
        intent.putExtra("id", bulletinId);
        intent.putExtra("app_name", appName);
        intent.putExtra("fileName", fileName);
        activity.startActivity(intent);
    }

    /**
     * 启动带ticket参数的浏览器
     */
    public static void startBrowserWithTicket(Activity activity, String url, String appId, 
                                             String appName, boolean hasTicket, 
                                             boolean audioVisual, boolean newsExpress) {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        intent.putExtra("browser_type", "service");
        intent.putExtra("url", url);
        intent.putExtra("app_id", appId);
        intent.putExtra("app_name", appName);
        // Only a boolean is stored under "ticket", not a ticket value.
        intent.putExtra("ticket", hasTicket);
        // These two keys are non-ASCII literals, so any reader must use the identical Chinese
        // strings.
        intent.putExtra("视听休闲", audioVisual);
        intent.putExtra("新闻速递", newsExpress);
        activity.startActivity(intent);
    }

    /**
     * 启动带图标的浏览器
     */
    public static void startBrowserWithIcon(Activity activity, String url, String appId, 
                                           String appName, int iconResId, 
                                           String title, String shareUrl, 
                                           String iconUrl, String content) {
        Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
        intent.putExtra("browser_type", "service");
        intent.putExtra("url", url);
        intent.putExtra("app_id", appId);
        intent.putExtra("app_name", appName);
        // The keys do not follow the parameter order: content goes to "banner_share_desc" and
        // iconUrl to "banner_share_icon", while iconResId is stored as an int under "otherIcon".
        intent.putExtra("otherIcon", iconResId);
        intent.putExtra("banner_share_title", title);
        intent.putExtra("banner_share_url", shareUrl);
        intent.putExtra("banner_share_desc", content);
        intent.putExtra("banner_share_icon", iconUrl);
        activity.startActivity(intent);
    }

    /**
     * 检查是否应该使用系统WebView
     */
    public static boolean shouldUseSystemWebView() {
        // 始终使用系统WebView
        return true;
    }

    /**
     * 获取当前WebView类型描述
     */
    public static String getWebViewTypeDescription() {
        // A fixed description string, independent of shouldUseSystemWebView, which also returns a
        // constant.
        return "系统WebView（已移除X5内核）";
    }
}
