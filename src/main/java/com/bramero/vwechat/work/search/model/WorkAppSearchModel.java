package com.bramero.vwechat.work.search.model;

/**
 * Searches the app store by name; results go to the listener given to the implementation.
 */
public interface WorkAppSearchModel {
    void searchApps(String query);
}
