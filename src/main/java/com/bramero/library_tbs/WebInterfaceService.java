/*
 * Keeps one process-wide WebListener in an eagerly created private instance; setListener replaces
 * it, and getListener returns null until a listener is set.
 */
package com.bramero.library_tbs;

/**
@description 持有WebListener的单例
 */
public class WebInterfaceService {
    private static WebInterfaceService instance=new WebInterfaceService();

    private WebListener listener;

    private WebInterfaceService() {
    }

    public static WebListener getListener() {
        return instance.listener;
    }

    public static void setListener(WebListener listener) {
        instance.listener = listener;
    }

}
