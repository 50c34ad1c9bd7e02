/*
 * Keeps one process-wide NewsListener in an eagerly created private instance; setListener replaces
 * it, and getListener returns null until a listener is set.
 */
package com.bramero.library_tbs;

/**
@description 持有NewsListener的单例
 */
public class InterfaceService {
    private static InterfaceService instance=new InterfaceService();

    private NewsListener listener;

    private InterfaceService() {
    }

    public static NewsListener getListener() {
        return instance.listener;
    }

    public static void setListener(NewsListener listener) {
        instance.listener = listener;
    }

}
