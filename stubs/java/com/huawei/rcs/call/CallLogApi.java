package com.huawei.rcs.call;

import com.huawei.rcs.common.PeerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Huawei RCS SDK's call log (kept by its native core, which can't be had here): the
 * calls ended through the stand-in {@link CallApi}, newest first.
 */
public class CallLogApi {
    private static final List<CallLog> logs = new ArrayList<CallLog>();
    private static int nextId = 1;

    static synchronized void add(CallSession session, long startMillis) {
        long now = System.currentTimeMillis();
        logs.add(0, new CallLog(new PeerInfo(session.getPeer(), null, null), String.valueOf(startMillis),
                String.valueOf((now - startMillis) / 1000), session.getType(), false, String.valueOf(nextId++)));
    }

    public static synchronized List<CallLog> getCallLogList(int offset, int count) {
        int end = Math.min(logs.size(), offset + count);
        return offset >= end ? new ArrayList<CallLog>() : new ArrayList<CallLog>(logs.subList(offset, end));
    }
}
