/*
 * Builds encrypted request parameter maps. manageAesParams gets the AES key from
 * InterfaceService's listener, turns the caller's flat string map into a JSON string, encrypts it
 * with AES/CBC and Base64, and wraps the result with user, device and request fields from
 * createRequest. decode reverses encode with the same key derivation and IV, so both sides must be
 * given the same password. Crypto failures are printed and become an empty string, while
 * manageAesParams turns any exception into an empty map.
 */
package com.bramero.emotionpage.emhttp;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.bramero.emotionpage.BaseApplication;
import com.bramero.emotionpage.emdata.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EmAESUtils {

    public static final String ASE_KEY="AES_KEY_TEMP";

    /**
     * Throws NullPointerException if InterfaceService.setListener was never called; inside
     * manageAesParams that is caught and yields an empty map.
     */
    public static String getAesKey() {
        return InterfaceService.getListener().getAESKey();
    }

    /**
     * Callers should treat an empty returned map as failure, since every exception on this path
     * ends there.
     */
    public static Map<String, String> manageAesParams(Map<String, String> oldParams,String pkgId) {
        Map<String, String> requestParams = new HashMap<>();
        try {
            String oldKey = getAesKey();
            // A null or empty map serializes to the text null, which is still encrypted and sent.
            String requestBody = encode(oldKey, simpleMapToJsonStr(oldParams));

            requestParams.putAll(createRequest(requestBody,pkgId));
            if(requestParams.containsKey(ASE_KEY)) {
                requestParams = new HashMap<>();
            }else {
                // The key used for the body is added in plain form under ASE_KEY next to the
                // encrypted fields.
                requestParams.put(ASE_KEY, oldKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestParams = new HashMap<>();
        }
        return requestParams;
    }

    private static Map<String, String> createRequest(String requestBody, String pkgId) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("function_id",pkgId);
        requestParams.put("tel_number",UserInfo.getTel());
        requestParams.put("user_id", UserInfo.UserMemberId);
        requestParams.put("platform", UserInfo.platform);
        requestParams.put("client_version", UserInfo.client_version);
        requestParams.put("client_type", "ANDROID");
        requestParams.put("client_id", getDeviceId());
        // decodeKey and request_id are fresh random UUIDs on each call, so two requests never
        // share them.
        requestParams.put("decodeKey", UUID.randomUUID().toString());
        requestParams.put("request_id", UUID.randomUUID().toString());
        requestParams.put("terminalType", Build.MODEL);
        requestParams.put("mobileNetwork", UserInfo.mobileNetwork);
        requestParams.put("request_body",requestBody);
        return requestParams;
    }

    public static String getDeviceId() {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // A null ID from the telephony service throws here and falls through to the
            // random-UUID branch.
            deviceId = tm.getDeviceId().trim();
            // IDs of 12 characters or fewer are replaced by a random UUID, so such devices get a
            // different client_id on every call.
            if (deviceId.isEmpty() || deviceId.trim().length() <= 12) {
                deviceId = getUUID();
                if (deviceId.isEmpty()) {
                    deviceId = "";
                } else {
                    deviceId = deviceId.toString();
                }
            } else {
                deviceId = deviceId.trim().toString();
            }
        } catch (Exception e) {
            deviceId = getUUID();
        }
        return deviceId;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Null or empty arguments throw NullPointerException before the try block, so they reach the
     * caller instead of returning an empty string.
     */
    public static String encode(String password, String text) {
        verifyDecodeParams(password, text);
        String result = "";
        try {
            Key key = getKey(password);
            byte[] raw = text.getBytes("UTF-8");
            // The IV is 16 zero bytes, the same as in decode, so encryption and decryption only
            // pair up because both build it this way.
            byte[] ivByte = new byte[16];
            Arrays.fill(ivByte, (byte) 0);

            IvParameterSpec charIv = new IvParameterSpec(ivByte);
            //params initial vector
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key,charIv);
            byte[] encrypted = cipher.doFinal(raw);
            // PKCS7 pads to whole 16-byte blocks, e.g. 20 UTF-8 bytes become 32 cipher bytes and
            // 44 Base64 characters; NO_WRAP keeps it on one line.
            result = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * params非空校验
     * @param password
     * @param text
     */
    private static void verifyDecodeParams(String password, String text) {
        if (null == password || password.isEmpty()) {
            throw new NullPointerException("Please give Password");
        } else if (null == text || text.isEmpty()) {
            throw new NullPointerException("Please give text");
        }
    }

    /**
     * make a key by @password. the String length less than 32 bytes default
     * @param password
     * @return
     * @throws UnsupportedEncodingException
     */
    private static Key getKey(String password) throws UnsupportedEncodingException {
        // The key is always 32 bytes: a 10-byte password is followed by 22 zero bytes, and a
        // 40-byte password keeps only its first 32 bytes.
        byte[] ivByte = new byte[32];
        Arrays.fill(ivByte, (byte) 0);
        byte[] temp = password.getBytes("UTF-8");
        System.arraycopy(temp, 0, ivByte, 0,
                temp.length < ivByte.length ? temp.length : ivByte.length);
        Key key = new SecretKeySpec(ivByte, "AES");
        return key;
    }


    /**
     * Writes a flat JSON object whose keys follow the map's own iteration order; a null value
     * becomes the quoted string null via String.valueOf.
     */
    public static String simpleMapToJsonStr(Map<String, String> params) {
        String jsonStr = "null";
        if (params != null && !params.isEmpty()) {
            jsonStr = "{";
            for (Object key : params.keySet()) {
                jsonStr += "\"" + escapeJson(String.valueOf(key)) + "\":\"" + escapeJson(String.valueOf(params.get(key))) + "\",";
            }
            // Drops the trailing comma, e.g. {"a":"1", becomes {"a":"1"}.
            jsonStr = jsonStr.substring(0, jsonStr.length() - 1) + "}";

        }
        return jsonStr;
    }

    // escapes backslashes and quotes so a value cannot break out of its JSON string
    private static String escapeJson(String value) {
        // Backslashes are doubled first so the backslashes added for quotes are not doubled again,
        // e.g. a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * decode @text by @password and AES algorithm
     * @param password
     * @param text
     * @return
     */
    public static String decode(String password, String text) {
        verifyDecodeParams(password, text);
        String plainText = "";
        try {
            Key key = getKey(password);
            byte[] ivByte = new byte[16];
            Arrays.fill(ivByte, (byte) 0);

            //params initial vector
            // 设置加密算法参数规范
            IvParameterSpec ivSpec = new IvParameterSpec(ivByte);
            // Text that is not valid Base64 throws IllegalArgumentException, which none of the
            // catches below handle.
            byte[] encrypted = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            //params padding类型需要跟加密保持一致
            cipher.init(Cipher.DECRYPT_MODE, key,ivSpec);
            // A wrong password usually fails the padding check here, leaving plainText as the
            // empty string.
            byte[] original = cipher.doFinal(encrypted);
            plainText = new String(original, "UTF-8");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return plainText;
    }
}
