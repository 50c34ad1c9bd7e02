package com.belrozo.videobox.sip.server;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video meeting core's SIP phone internals (the call manager); its native core
 * can't be had here, so there is never a SIP call: no call ids, no items, nothing in call.
 */
public class CmmSIPCallManager {
    private static final CmmSIPCallManager instance = new CmmSIPCallManager();
    private final CopyOnWriteArrayList<SIPCallEventListenerUI.ISIPCallEventListener> listeners =
            new CopyOnWriteArrayList<SIPCallEventListenerUI.ISIPCallEventListener>();

    public static CmmSIPCallManager getInstance() {
        return instance;
    }

    public void addListener(SIPCallEventListenerUI.ISIPCallEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SIPCallEventListenerUI.ISIPCallEventListener listener) {
        listeners.remove(listener);
    }

    public int getSipIdCountInCache() {
        return 0;
    }

    public String getCurrentCallID() {
        return null;
    }

    public long getCallElapsedTime(String callID) {
        return 0;
    }

    public CmmSIPCallItem getCallItemByCallID(String callID) {
        return null;
    }

    public boolean isInCall(CmmSIPCallItem item) {
        return false;
    }

    public boolean isInHold(CmmSIPCallItem item) {
        return false;
    }

    public boolean isAccepted(CmmSIPCallItem item) {
        return false;
    }
}
