/*
 * Builds the encrypted request form for the gateway and encrypts or decrypts text with AES.
 * getMapAes and getMapAesZip turn the parameter into JSON bytes (the second gzips them) and hand
 * them to getMap. getMap wraps the body with the function id, the encrypted login number, the
 * member id and two fresh UUIDs, encrypting the body under the aesKey kept in ACache. Every cipher
 * comes from cipher(), so encode and decode share one key and IV rule, and any failure is rethrown
 * as IllegalStateException.
 */
package com.bramero.vwechat.ui.im.announcement.util;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the server envelope (util/HttpUtil): AES/CBC/PKCS5Padding, the key text's UTF-8 bytes cut or
 * zero-padded to 16, a zero IV, URL-safe Base64 (as com.rennodor.utils.AESUtil does).
 */
public class AESUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Arrays.copyOf truncates or fills with zero bytes: a 20-byte key uses its first 16 bytes.
        // A new Cipher is built per call because a Cipher object holds state between init and
        // doFinal.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(new byte[16]));
        return cipher;
    }

    private static String encode(String key, byte[] data) {
        try {
            // URL_SAFE writes - and _ in place of + and /, and NO_WRAP keeps the result on one
            // line so it fits a single form value.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encode", e);
        }
    }

    public static String encode(String key, String content) {
        return encode(key, content.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decodea(String key, String content) {
        try {
            // A wrong key or damaged text makes doFinal throw, and that surfaces as
            // IllegalStateException rather than a checked exception.
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.URL_SAFE));
        } catch (Exception e) {
            throw new IllegalStateException("AES decode", e);
        }
    }

    public static String decode(String key, String content) {
        return new String(decodea(key, content), StandardCharsets.UTF_8);
    }

    /** The aesKey of the login (from the login reply or function 9012). */
    public static String getAesKey(Context context, String ln) {
        return ACache.get(context).getAsString("aesKey");
    }

    /** The gateway form of an AES request (as HttpUtil sends it) for a caller that posts it itself. */
    public static Map<String, String> getMapAes(Context context, String functionId, Object param) {
        return getMap(context, functionId, JSON.toJSONString(param).getBytes(StandardCharsets.UTF_8));
    }

    /** As getMapAes, with the JSON gzipped before it is encrypted. */
    public static Map<String, String> getMapAesZip(Context context, String functionId, Object param) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try-with-resources closes the gzip stream before out is read, which writes the gzip
        // trailer; reading out inside the block would give an incomplete stream.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(JSON.toJSONString(param).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("gzip", e);
        }
        return getMap(context, functionId, out.toByteArray());
    }

    private static Map<String, String> getMap(Context context, String functionId, byte[] body) {
        String ln = LoginUtil.getLN(context);
        Map<String, String> map = new HashMap<>();
        map.put("function_id", functionId);
        // The login number goes under a fixed key, while the body below uses the cached aesKey.
        map.put("tel_number", encode("AES_KEY_PLACEHOLDER", ln));
        map.put("user_id", LoginUtil.getMemberID(context));
        map.put("client_type", "ANDROID");
        // Both UUIDs are new on every call, so two maps built for the same function and parameter
        // still differ.
        map.put("decodeKey", UUID.randomUUID().toString());
        map.put("request_id", UUID.randomUUID().toString());
        // The body is encrypted as raw bytes, so for getMapAesZip the gzip output itself is
        // encrypted, not a text form of it.
        map.put("request_body", encode(getAesKey(context, ln), body));
        return map;
    }
}
