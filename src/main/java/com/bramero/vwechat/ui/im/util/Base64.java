package com.bramero.vwechat.ui.im.util;

/**
 * Plain Base64 (RFC 4648, padded) of bytes: what the servers send account texts and file names in.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
