package com.huawei.rcs.call;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

/**
 * Stand-in for the Huawei RCS SDK's call session. The SIP/IMS call engine and a call network can't
 * be had here, so no media flows: the session keeps its state (type, status, mute, hold) and
 * reports each change through the SDK's local broadcasts, as the app listens for them.
 * Status 0 is idle (ended), 2 outgoing, 4 talking, 6 held; type 0 audio, 1 video.
 */
public class CallSession implements Serializable {
    public static final String ACTION_STATUS_CHANGED = "com.huawei.rcs.call.STATUS_CHANGED";
    public static final String ACTION_TYPE_CHANGED = "com.huawei.rcs.call.TYPE_CHANGED";

    private static long nextId = 1;

    private final long sessionId;
    private final String peer;
    private final long startMillis = System.currentTimeMillis();
    private int type;
    private int status;
    private int errCode;
    private boolean muted;

    CallSession(String peer, int type, int status, int errCode) {
        synchronized (CallSession.class) {
            this.sessionId = nextId++;
        }
        this.peer = peer;
        this.type = type;
        this.status = status;
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void terminate() {
        if (status == 0) {
            return;
        }
        CallApi.ended(this, startMillis);
        setStatus(0);
    }

    public void mute() {
        muted = true;
    }

    public void unMute() {
        muted = false;
    }

    public boolean isAbleToHold() {
        return status == 4;
    }

    public boolean isAbleToUnhold() {
        return status == 6;
    }

    public void hold() {
        if (isAbleToHold()) {
            setStatus(6);
        }
    }

    public void unHold() {
        if (isAbleToUnhold()) {
            setStatus(4);
        }
    }

    public boolean isAbleToAddVideo() {
        return status == 4 && type == 0;
    }

    public void addVideo() {
        if (isAbleToAddVideo()) {
            setType(1);
        }
    }

    public void acceptAddVideo() {
        setType(1);
    }

    public void rejectAddVideo() {
    }

    /** DTMF travels in the media stream, which the stand-in has none of. */
    public void sendDtmf(String key) {
    }

    void setStatus(int newStatus) {
        int old = status;
        status = newStatus;
        Intent intent = new Intent(ACTION_STATUS_CHANGED);
        intent.putExtra("call_session", this);
        intent.putExtra("old_status", old);
        intent.putExtra("new_status", newStatus);
        send(intent);
    }

    private void setType(int newType) {
        type = newType;
        Intent intent = new Intent(ACTION_TYPE_CHANGED);
        intent.putExtra("call_session", this);
        intent.putExtra("new_type", newType);
        send(intent);
    }

    private static void send(Intent intent) {
        Context context = CallApi.context;
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CallSession && ((CallSession) o).sessionId == sessionId;
    }

    @Override
    public int hashCode() {
        return (int) (sessionId ^ (sessionId >>> 32));
    }
}
