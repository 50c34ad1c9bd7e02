/*
 * Bundles what a sync call sends: the device id, where the last sync left off, and the local items
 * and deletions. ApiService serializes it through its getters without changing it. The same class
 * is used for both the full and the incremental path, and fullSync says which kind of sync is
 * meant.
 */
package com.bramero.vwechat.collection.network;

import com.bramero.vwechat.collection.model.CollectionItem;

import java.util.List;

/** Body of sync/full and sync/incremental: the local changes since the last sync. */
public class SyncRequest {
    /**
     * A primitive boolean, false unless set, so a request is incremental by default.
     */
    private boolean fullSync;
    private String deviceId;
    /**
     * Both position fields are primitive longs and read 0 when never set.
     */
    private long lastSyncTime;
    private long lastSyncVersion;
    private List<CollectionItem> collections;
    /**
     * Ids are strings, unlike the long id of LoginResponse.User, and are sent apart from
     * collections.
     */
    private List<String> deletedIds;

    public boolean isFullSync() {
        return fullSync;
    }

    public void setFullSync(boolean fullSync) {
        this.fullSync = fullSync;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public long getLastSyncVersion() {
        return lastSyncVersion;
    }

    public void setLastSyncVersion(long lastSyncVersion) {
        this.lastSyncVersion = lastSyncVersion;
    }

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
}
