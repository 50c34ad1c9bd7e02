package com.bramero.vwechat.mail.utils;

import com.rennodor.utils.AESUtil;

/**
 * Encrypts the mail text kept in the local tables, with the AES scheme of AESUtil (256-bit key
 * made from the given key string). Empty text is stored as it is.
 */
public class AESCipher {

    public static String encrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            return AESUtil.encode256Bit(key, text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        try {
            return AESUtil.decode256Bit(key, text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
