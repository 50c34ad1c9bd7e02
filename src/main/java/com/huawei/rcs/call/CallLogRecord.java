/*
 * Holds one summarized call log entry, such as the one CallLogGroup.buildRecord builds, and turns
 * it into a ContactCallLog; getTimestamp exposes its stored time.
 */
package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

public final class CallLogRecord {
    private String number;

    private String name;

    private String sourceId;

    private String dateText;

    private Integer type;

    private String callId;

    private String label;

    private long timestamp;

    private int connectedCount;

    private int rejectedCount;

    private int unansweredCount;

    private int dialedCount;

    private int durationCount;

    private int voiceCount;

    private int videoCount;

    public CallLogRecord(String number, String name, String sourceId, String dateText, Integer type,
            String callId, long itemCount, int times, String label, int flagged, int totalCount, int type1Count,
            int type2Count, int type6Count, int type4Count, int type5Count, long timestamp) {
        this.number = number;
        this.name = name;
        this.sourceId = sourceId;
        this.dateText = dateText;
        this.type = type;
        this.callId = callId;
        this.label = label;
        this.timestamp = timestamp;

        // The counts are stored under new names: flagged becomes connectedCount, totalCount
        // dialedCount, type1 rejected, type2 unanswered, type6 duration, type4 voice and type5
        // video.
        this.connectedCount = flagged;
        this.dialedCount = totalCount;
        this.rejectedCount = type1Count;
        this.unansweredCount = type2Count;
        this.durationCount = type6Count;
        this.voiceCount = type4Count;
        this.videoCount = type5Count;
    }

    public final ContactCallLog toContactCallLog() {
        // PeerInfo gets number, name and sourceId in that order; ContactCallLog then receives the
        // counts with voice and video placed before duration.
        PeerInfo peerInfoData = new PeerInfo(this.number, this.name, this.sourceId);
        ContactCallLog contactCallLog = new ContactCallLog(peerInfoData,dateText ,timestamp,callId,type,label,connectedCount
                ,rejectedCount ,unansweredCount ,dialedCount,voiceCount,videoCount,durationCount);
        return contactCallLog;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

}
