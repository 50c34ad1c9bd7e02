/*
 * Encrypts and decrypts UTF-8 strings with AES at 128 or 256 bits, defaulting to the CBC/PKCS5
 * transformation. Public entry points check that key and content are non-empty, then share one
 * encode or decode routine. That routine derives a fixed-length key from the string key and uses
 * the same 16-byte IV each time, which is what lets decode reverse encode's output. Ciphertext
 * travels as URL-safe Base64.
 */
package com.rennodor.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final String KEY_AES = "AES";
    private static final String KEY_AES_BC = "AES/CBC/PKCS5Padding";


    private AESUtil() {}

    private static void checkParam(String key, String content) {
        // Both checks throw IllegalArgumentException before any key or cipher work, so empty input
        // never reaches Base64 or the cipher.
        if(key == null || key.length() == 0) {
            throw new IllegalArgumentException("密钥不能为空");
        }
        if(content == null || content.length() == 0) {
            throw new IllegalArgumentException("内容不能为空");
        }
    }



    /**
     * Reverses encode step by step: URL-safe Base64 text to bytes, then the cipher with the same
     * derived key and IV, then the bytes read as UTF-8.
     */
    private static String decode(String key, String content, int keyLen, String algorithm) throws Exception {
        SecretKeySpec secretKey = getKey(key, keyLen);

        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        // The flag must match the one encode uses, since URL-safe Base64 writes '-' and '_' where
        // the standard alphabet has '+' and '/'.
        byte[] contentArray = Base64.decode(content, Base64.URL_SAFE);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        byte[] result = cipher.doFinal(contentArray);
        return new String(result, "utf-8");
    }

    public static String decode128Bit(String key, String content) throws Exception {

        return decode128Bit(key, content, KEY_AES_BC);
    }

    public static String decode256Bit(String key, String content) throws Exception {

        return decode256Bit(key, content, KEY_AES_BC);
    }


    /**
     * 加密操作
     *
     * @param key
     * @param content
     * @param keyLen
     * @param algorithm
     * @return
     * @throws Exception
     */
    private static String encode(String key, String content, int keyLen, String algorithm) throws Exception {
        SecretKeySpec secretKey = getKey(key, keyLen);
        byte[] data = content.getBytes("utf-8");
        // The IV is 16 bytes because that is the AES block size, which CBC requires; any
        // caller-supplied algorithm must accept an IvParameterSpec or cipher.init throws.
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 0);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        byte[] result = cipher.doFinal(data);
        // Without NO_WRAP, Android's Base64 breaks long output into lines and ends it with a
        // newline, so the returned string carries that newline.
        return Base64.encodeToString(result, Base64.URL_SAFE);
    }

    public static String encode128Bit(String key, String content) throws Exception {
        return encode128Bit(key, content, KEY_AES_BC);
    }

    public static String encode256Bit(String key, String content) throws Exception {
        return encode256Bit(key, content, KEY_AES_BC);
    }

    /**
     * 产生密钥
     *
     * @param key
     * @param keyLen
     * @return
     * @throws UnsupportedEncodingException
     */
    private static SecretKeySpec getKey(String key, int keyLen) throws UnsupportedEncodingException {
        // Pads or truncates the UTF-8 key bytes to exactly keyLen / 8 bytes. For 128 bits, key
        // "abc" gives 3 key bytes followed by 13 zero bytes; a 40-byte key under 256 bits keeps
        // only its first 32 bytes, so two keys that share those first bytes produce the same
        // cipher key.
        byte[] byteArray = new byte[keyLen / 8];
        Arrays.fill(byteArray, (byte) 0);
        byte[] keyArray = key.getBytes("utf-8");
        int cpLen = keyArray.length > byteArray.length ? byteArray.length : keyArray.length;
        System.arraycopy(keyArray, 0, byteArray, 0, cpLen);
        return new SecretKeySpec(byteArray, KEY_AES);
    }

    /**
     * The overloads taking algorithm let callers choose another transformation; the key length
     * stays 128 or 256 bits and the IV handling is unchanged.
     */
    public static String decode128Bit(String key, String content, String algorithm)throws Exception{

        checkParam(key, content);

        return decode(key, content, 128, algorithm);
    }

    public static String decode256Bit(String key, String content, String algorithm)throws Exception{
        checkParam(key, content);

        return decode(key, content, 256, algorithm);
    }

    public static String encode128Bit(String key, String content, String algorithm) throws Exception {
        checkParam(key, content);

        return encode(key, content, 128, algorithm);
    }

    public static String encode256Bit(String key, String content, String algorithm) throws Exception {
        checkParam(key, content);
        return encode(key, content, 256, algorithm);
    }
}
