package com.belrozo.videobox.util;

/**
 * Stand-in for the video meeting core's conference internals (an end-to-end session key); the native core can't be had
 * here, so there is never a conference.
 */
public class E2EMeetingExternalSessionKey {
}
