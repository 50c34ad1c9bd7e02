package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

/**
 * Stand-in for one entry of the Huawei RCS SDK's call log: the peer, when, how long, the call type
 * and the record id.
 */
public class CallLog {
    private final PeerInfo peerInfo;
    private final String date;
    private final String duration;
    private final int type;
    private final boolean pending;
    private final String dbId;

    public CallLog(PeerInfo peerInfo, String date, String duration, int type, boolean pending, String dbId) {
        this.peerInfo = peerInfo;
        this.date = date;
        this.duration = duration;
        this.type = type;
        this.pending = pending;
        this.dbId = dbId;
    }

    public String getDbId() {
        return dbId;
    }

    public PeerInfo getPeerInfo() {
        return peerInfo;
    }
}
