/*
 * Keeps a process-wide set of file paths being downloaded and a destroyed flag, reached through
 * getInstance, which creates the single instance on first call. Adding, checking and removing
 * paths lock on that instance. init clears the flag, and clear sets it and empties the set.
 */
package com.bramero.vwechat.mail.app;

import com.bramero.vwechat.NotProguard;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>Description: 应用实例</p>
 */
@NotProguard
@SuppressWarnings("ALL")
public class MyApplication {
    public final static String TEMP = ".tmp";
    private static MyApplication instance;
    private Set<String> downloadSet = new HashSet<>();
    private boolean isDestory;

    public static MyApplication getInstance() {
        if (MyApplication.instance == null) {
            MyApplication.instance = new MyApplication();
        }
        return MyApplication.instance;
    }

    public synchronized void addFile(String path) {
        if (!downloadSet.contains(path)) {
            downloadSet.add(path);
        }
    }

    public synchronized boolean containsFile(String path) {
        return downloadSet.contains(path);
    }

    public synchronized void removeFile(String path) {
        downloadSet.remove(path);
    }

    public void init() {
        isDestory = false;
    }

    public boolean isDestory() {
        return isDestory;
    }

    /**
     * After clear, paths added later start from an empty set. init resets only the flag and keeps
     * the set as it is.
     */
    public void clear() {
        isDestory = true;
        downloadSet.clear();
    }
}
