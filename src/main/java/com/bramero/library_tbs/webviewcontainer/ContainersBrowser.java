/*
 * Keeps one static, insertion-ordered map from page URL (with its query string removed) to the
 * open container activity, and picks which container activity class to launch for a URL. Callers
 * register each page with add and drop it with remove. start uses the map to do one of two things:
 * reopen the class already showing that URL, or step from the opener's class to the next one in
 * the chain 1 to 5. The two closeAll methods finish every registered activity, optionally setting
 * a result code first, then empty the map so the next start begins again at
 * ContainerBrowserActivity1.
 */
package com.bramero.library_tbs.webviewcontainer;

import android.app.Activity;
import android.content.Intent;

import com.bramero.library_tbs.webutil.WebStringUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContainersBrowser {

    //回退到第一页标志
    private static int ACTIVITY_CLEAR = 121212;
    /**
     * Result code that closeAll(String) sets on each activity when the action contains "shengwei".
     * ACTIVITY_CLEAR above is the request code that start(Activity, String) uses when it opens a
     * page for a result.
     */
    private static int ACTIVITY_CLEAR_RESULT_CODE = 131313;

    /**
     * activity 页面map
     */
    private static LinkedHashMap<String, Activity> containers;

    /**
     * 路径去掉参数
     *
     * @param baseUrl
     * @return
     */
    private static String strip(String baseUrl) {
        // Cuts at the first "?", so "page.html?id=3" becomes "page.html", and a URL without "?"
        // comes back unchanged. add, remove and start all key the map through this, so one page
        // with different parameters maps to one entry. A null URL throws NullPointerException.
        int start = baseUrl.indexOf("?");
        if (start != -1) {
            baseUrl = baseUrl.substring(0, start);
        }
        return baseUrl;
    }

    /***
     * 添加容器
     * @param pageUrl 地址
     * @param activity
     */
    public static void add(String pageUrl, Activity activity) {
        // Created lazily because add may run before any start.
        if (containers == null) {
            containers = new LinkedHashMap<>();
        }
        // A second add for the same stripped URL replaces the activity, but as LinkedHashMap does,
        // the entry keeps its original position in the order.
        containers.put(strip(pageUrl), activity);
    }

    /**
     * 关闭所有容器
     */
    public static void closeAll(String action) {
        if (containers != null) {
            // Walks the entries oldest first; null values are skipped but are still removed by the
            // clear below.
            Iterator<Map.Entry<String, Activity>> iterator = containers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Activity> next = iterator.next();
                if (next.getValue() != null) {
                    if (action != null) {
                        // A null action, or one without "shengwei", finishes the activity without
                        // setting a result.
                        if (action.contains("shengwei")) {
                            next.getValue().setResult(ACTIVITY_CLEAR_RESULT_CODE);
                        }
                    }
                    next.getValue().finish();
                }
            }
            // Emptied after the loop so that start treats the next launch as the first one.
            containers.clear();
        }
    }

    /**
     * 关闭所有容器
     */
    public static void closeAll(String action, boolean goBackFinish) {
        if (containers != null) {
            Iterator<Map.Entry<String, Activity>> iterator = containers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Activity> next = iterator.next();
                if (next.getValue() != null) {
                    if (goBackFinish) {
                        // Lets an opener that used REFRESH_REQUEST_CODE see REFRESH_RESULT_CODE in
                        // its onActivityResult.
                        next.getValue().setResult(REFRESH_RESULT_CODE);
                    }
                    next.getValue().finish();
                }
            }
            containers.clear();
        }
    }

    /**
     * 移除关闭的页面
     */
    public static void remove(String pageUrl) {
        if (containers != null) {
            // The key is stripped the same way as in add, so any query string on pageUrl is
            // ignored.
            containers.remove(strip(pageUrl));
        }
    }

    /***
     * 开启容器
     * @param activity   打开者
     * @param url        页面url
     */
    public static void start(Activity activity, String url) {
        Intent intent = new Intent();
        // If the chosen class is already in the task, this finishes the activities above it and
        // brings it to the front instead of stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("reload", true);
        // An empty or missing map means no container is open, so the chain starts at
        // ContainerBrowserActivity1 with a fresh map.
        if (containers == null || containers.size() == 0) {
            intent.setClass(activity, ContainerBrowserActivity1.class);
            containers = new LinkedHashMap<>();
            containers.clear();
        } else {
            Activity activity1 = containers.get(strip(url));
            if (activity1 == null) {
                // With no activity registered for this URL, the next class follows the opener's:
                // an opener of ContainerBrowserActivity2 launches ContainerBrowserActivity3. An
                // opener of ContainerBrowserActivity5, or of any other class, returns without
                // launching.
                if (activity instanceof ContainerBrowserActivity1) {
                    intent.setClass(activity, ContainerBrowserActivity2.class);
                } else if (activity instanceof ContainerBrowserActivity2) {
                    intent.setClass(activity, ContainerBrowserActivity3.class);
                } else if (activity instanceof ContainerBrowserActivity3) {
                    intent.setClass(activity, ContainerBrowserActivity4.class);
                } else if (activity instanceof ContainerBrowserActivity4) {
                    intent.setClass(activity, ContainerBrowserActivity5.class);
                } else
                    return;
            } else {
                // The URL is already open, so its class is relaunched and, with
                // FLAG_ACTIVITY_CLEAR_TOP, the user returns to that page.
                intent.setClass(activity, activity1.getClass());
            }
        }
        // Whether the launch expects a result depends only on WebStringUtils.isShengWei for the
        // opener.
        if (WebStringUtils.isShengWei(activity)) {
            activity.startActivityForResult(intent, ACTIVITY_CLEAR);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Request code of the four-argument start when refresh is true; REFRESH_RESULT_CODE is what
     * closeAll(action, true) sets.
     */
    public static final int REFRESH_REQUEST_CODE = 609;
    public static final int REFRESH_RESULT_CODE = 386;

    /***
     * 开启容器
     * @param activity   打开者
     * @param url        页面url
     * @param hideRight  隐藏右边按钮
     * @param refresh    是否返回刷新列表
     */
    public static void start(Activity activity, String url, boolean hideRight, boolean refresh) {
        // Chooses the class the same way as start(Activity, String), and also passes hideRight. It
        // decides on a result launch from refresh instead of isShengWei.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("reload", true);
        intent.putExtra("hideRight", hideRight);
        if (containers == null || containers.size() == 0) {
            intent.setClass(activity, ContainerBrowserActivity1.class);
            containers = new LinkedHashMap<>();
            containers.clear();
        } else {
            Activity activity1 = containers.get(strip(url));
            if (activity1 == null) {
                if (activity instanceof ContainerBrowserActivity1) {
                    intent.setClass(activity, ContainerBrowserActivity2.class);
                } else if (activity instanceof ContainerBrowserActivity2) {
                    intent.setClass(activity, ContainerBrowserActivity3.class);
                } else if (activity instanceof ContainerBrowserActivity3) {
                    intent.setClass(activity, ContainerBrowserActivity4.class);
                } else if (activity instanceof ContainerBrowserActivity4) {
                    intent.setClass(activity, ContainerBrowserActivity5.class);
                } else
                    return;
            } else {
                intent.setClass(activity, activity1.getClass());
            }
        }
        // Opens for a result with REFRESH_REQUEST_CODE; otherwise no result comes back to the
        // opener.
        if (refresh) {
            activity.startActivityForResult(intent, REFRESH_REQUEST_CODE);
        } else {
            activity.startActivity(intent);
        }
    }

}
