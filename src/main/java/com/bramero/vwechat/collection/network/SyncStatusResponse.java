package com.bramero.vwechat.collection.network;

/** Answer of sync/status: how many favourites the account holds on the server, and when they last changed. */
public class SyncStatusResponse {
    private long totalCount;
    private long lastUpdated;

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
