package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

/**
 * Stand-in for one entry of the Huawei RCS SDK's call log: the record id and the peer.
 */
public class CallLog {
    private final String dbId;
    private final PeerInfo peerInfo;

    CallLog(String dbId, PeerInfo peerInfo) {
        this.dbId = dbId;
        this.peerInfo = peerInfo;
    }

    public String getDbId() {
        return dbId;
    }

    public PeerInfo getPeerInfo() {
        return peerInfo;
    }
}
