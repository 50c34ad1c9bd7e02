package com.belrozo.videobox.sip.server;

/**
 * Stand-in for the video meeting core's SIP phone internals (one SIP call); its native core can't be had here,
 * so there is never a SIP call.
 */
public class CmmSIPCallItem {
}
