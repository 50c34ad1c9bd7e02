/*
 * Computes MD5 digests and converts between bytes and lowercase hex strings. encode(String) hashes
 * the string's bytes in the platform default charset and returns the digest as URL-safe Base64
 * without line breaks via getEncryptForHex; hex conversion is done only by the separate parse
 * helpers.
 */
package com.rennodor.utils;

import android.util.Base64;

import java.security.MessageDigest;

public class MD5Util {

    private static final String KEY_MD5 = "MD5";

    private MD5Util(){}


    public static byte[] encode(byte[] data) throws Exception{

        // Null or empty input yields an empty array rather than a digest, so getEncryptForHex then
        // returns an empty string.
        if(data == null || data.length == 0) {
            return new byte[0];
        }

        MessageDigest md5 = MessageDigest.getInstance(KEY_MD5);
        return md5.digest(data);
    }

    public static String getEncryptForHex(byte[] data) throws Exception {
        return Base64.encodeToString(encode(data), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String parseByteArray2HexStr(byte buf[]) {

        if(buf == null || buf.length < 1) return null;

        StringBuilder sb = new StringBuilder();

        for(byte aBuf : buf) {
            int val = 0;
            // Masking maps the signed byte to 0–255 and the leading zero keeps two digits: byte -1
            // gives "ff", 10 gives "0a".
            val = 0x000000ff & aBuf;
            val &= 0x000000ff;
            if(val < 16)  sb.append("0");
            sb.append(Integer.toHexString(val));
        }

        return sb.toString();
    }

    public static byte[] parseHexStr2ByteArray(String buf) {

        if(buf == null || "".equals(buf)) return null;

        // Reads two characters per byte; an odd-length string drops its last character, so "abc"
        // yields the single byte 0xab, and a non-hex character throws NumberFormatException.
        int cap = buf.length() >> 1;
        byte[] result = new byte[cap];

        for(int i=0; i<cap; i++) {
            int pos = i << 1;
            result[i] = (byte) (Integer.valueOf(buf.substring(pos,pos+1), 16) * 0x10 +
                    Integer.valueOf(buf.substring(pos+1,pos+2), 16));
        }

        return result;
    }


    public static String encode(String urlString) throws Exception {

        if(urlString == null || urlString.length() == 0) return "";

        return getEncryptForHex(urlString.getBytes());
    }
}
