/*
 * Receives the data object of a sync reply: the server's items, the ids it reports deleted, and
 * its time and version. fastjson fills it through its setters, and both lists stay null when the
 * reply leaves them out, so callers check for null before iterating.
 */
package com.bramero.vwechat.collection.network;

import com.bramero.vwechat.collection.model.CollectionItem;

import java.util.List;

/** Answer of a sync: the server's items (all, or changed since), its deletions, its clock and version. */
public class SyncResponse {
    private List<CollectionItem> collections;
    private List<String> deletedIds;
    /**
     * Both numbers are primitive longs, so a reply without them reads 0 rather than null.
     */
    private long currentTime;
    private long currentVersion;

    public List<CollectionItem> getCollections() {
        return collections;
    }

    public void setCollections(List<CollectionItem> collections) {
        this.collections = collections;
    }

    public List<String> getDeletedIds() {
        return deletedIds;
    }

    public void setDeletedIds(List<String> deletedIds) {
        this.deletedIds = deletedIds;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(long currentVersion) {
        this.currentVersion = currentVersion;
    }
}
