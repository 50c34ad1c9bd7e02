package com.bramero.vwechat.version.model;

import com.bramero.vwechat.netty.util.ACache;

/**
 * Remembers the app version the first server address was set up with (a fresh install).
 */
public class VersionModel {
    private static final VersionModel INSTANCE = new VersionModel();

    public static VersionModel getInstance() {
        return INSTANCE;
    }

    public void saveInstallVersion(String versionName) {
        ACache.get().put("installVersion", versionName);
    }
}
