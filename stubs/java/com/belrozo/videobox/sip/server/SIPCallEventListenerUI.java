package com.belrozo.videobox.sip.server;

/**
 * Stand-in for the video meeting core's SIP phone internals (the SIP call events); its native core can't be had here,
 * so there is never a SIP call.
 */
public class SIPCallEventListenerUI {
    public interface ISIPCallEventListener {
        void OnCallStatusUpdate(String callID, int status);

        void OnCallTerminate(String callID, int errorCode);
    }

    public static class SimpleSIPCallEventListener implements ISIPCallEventListener {
        @Override
        public void OnCallStatusUpdate(String callID, int status) {
        }

        @Override
        public void OnCallTerminate(String callID, int errorCode) {
        }
    }
}
