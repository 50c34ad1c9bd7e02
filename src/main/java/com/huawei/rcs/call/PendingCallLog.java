/*
 * Holds the raw string fields of a call log entry and converts them into a CallLog.
 */
package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

public final class PendingCallLog {
    private String date;

    private String displayName;

    private String number;

    private String callType;

    private String callId;

    private String duration;

    public PendingCallLog(String callId, String displayname, String number, String date, String callType, String duration) {
        this.date = date;
        this.displayName = displayname;
        this.number = number;
        this.callType = callType;
        this.callId = callId;
        this.duration = duration;
    }


    protected final CallLog toCallLog() {
        PeerInfo peerInfoData = new PeerInfo(this.number, this.displayName, this.displayName);
        // callType must be a decimal integer string or parseInt throws; displayName is passed as
        // both the second and third PeerInfo argument.
        CallLog callLog = new CallLog(peerInfoData,date,duration,Integer.parseInt(callType),true,callId);
        return callLog;
    }
}
