// Stands in for the backend's side of the app's envelope (app: ui/im/announcement/util AESUtil and RSAUtil):
// AES/CBC/PKCS5Padding with the key text's UTF-8 bytes cut or zero-padded to 16, a zero IV and URL-safe
// Base64; RSA/ECB/PKCS1Padding in blocks (245 bytes in, 256 out) with the project's own key pair, whose
// public half is R.string.publickey.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    /** The private half of the key pair made for this project (PKCS#8, Base64). */
    static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCu9KqTgIhDerH0COgedoiZvnX+6pu3QwePKVVZwngwEEvi//dptz0W6KRZ+2xjjH1nRwRfcgnIvk+cDzYagKEaDfmEQc2ZD7ykn/fmBd6a5mdqpMeY7CO2nJEVxV9kC8oj5GEM/rRKxjR4JBg+eSJ6DcuXSBTstwKsCuprBIJD6MiyN11uRJR6TeSSxabb3hutghrToDoAJFSMHU2ANKmi2js8xo7ZvjOIQQ9aFiYb4PcnRo46UGgkY5Ctej5vTo3m9e5vLRsyyVm+EMBGVy6Lja0M3gsexbX00L9hM0gvrxhDrfldoD33T96HOL29MoBzo3Kr01A08GXWZropJgPRAgMBAAECggEAJPmTVTIMWkqDcmIxgEKn0upEMLgvaZcycUiYf6xQT0QabaKQDNkLgZxwI4411YIa/KkvHObSd4j09TPnyMkXgxSh/5gSlf8T7KzcLNJfvdfk0k552nFJiO3k4beBVfkB4v0An8jynHzwGNX0A7wBE893kATNW0vANlDmQvDEgQpGZVb4koscnkEQpR2WOBYmxucq8peIo8/dwqrtuXaoJ4Izt2NNYjyy2viXHOdLjctluQdA/BRyJofurnFqOS98+FFTSI10BVmwmvwYVKalLNuPSHXDIArcUi+pXdXYc1ni+tPGDaxWoAX7MP5zxldN7l4P9xG05/0hdLqGMJ3xIwKBgQD2es+2MYJUWgHRiKM1ypb58np6F0xGZDr/h/cu20gGoZwYnyfIS2MMD9uXTURLQgqjFDUPNt1FS3JBWi3VoIZU34yVYNfZohyhOnbmmYy47O2uufjqWzfCu91GKqzgTEmjn9TBS+dfAwFwwrGAvxMp+t8svAXIOFV1ps8GOPAbKwKBgQC1tqBeyIsAZiHS6x2aJvX+V/074L1uJ52iHiaveHARWuXIKsQWg2Am8xtJGApp9ryGlLWK5FWykoVA+b8CvgX2cB86lGLxBPwf+qpSd3VWu/2Bi0ubG2ele1L73reaPebZf4/APo4MoOr+uyLewFBB6lYNabuMMCKpGkEVWc+u8wKBgB76jpK6pEPP0DyyrLi9Dr65gDVKKlcKj/O/9gxYmTPkKgdaMZjWCMviTlo05umCkm2uw4B3B9aGxgR6vhoEg/203ymDM33yByEohPs0v2Aav0DftO5Xqql6DTSddn72d6buFsJ4tMrXSN4QSlkBKvpywowP0bY5hlw0K/7/NwZjAoGAYlpG0waYtc6R4CeCDj2oR9I4LoCmB0lJ+MV5CuCVR897L6x2Ffllwa8zxYxNlq0FvZIf8N1FxTGpDlIfIMzZTVnCjWJjazDXhjeWmKwvxpJZ1BQhCAL9RoRJliomFkYK/Q4eMF+rYwp2JwoDBa3xwrujd/8Sk/45xG2BbJz/3CECgYAWfL8StHmdqn5oiO5Qaq9n4H90wSe1H1ECpn5CTPCz3ws9kMV4Cu/L5CE/2hbI09fMzf7dQUAdHH1EWSuhLxCbEOAFAZxWU/+kPfhTDuFMK15EGf0MjfgbCg6f0wnBOC0QK6LRI/vXFIv73Jx3CVUPyqDze1fFpMovvCjB/1wjPg==";

    private Crypto() {}

    public static String aesEncrypt(String key, String text) throws Exception {
        return aesEncrypt(key, text.getBytes(StandardCharsets.UTF_8));
    }

    public static String aesEncrypt(String key, byte[] data) throws Exception {
        return Base64.getUrlEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(data));
    }

    public static byte[] aesDecryptBytes(String key, String b64) throws Exception {
        return aes(Cipher.DECRYPT_MODE, key).doFinal(unbase64(b64));
    }

    public static String aesDecrypt(String key, String b64) throws Exception {
        return new String(aesDecryptBytes(key, b64), StandardCharsets.UTF_8);
    }

    /** Decrypts what the app encrypted with R.string.publickey (RSAUtil.getKeyValue / encryptPublicKey). */
    public static String rsaDecrypt(String b64) throws Exception {
        return new String(rsa(Cipher.DECRYPT_MODE, unbase64(b64), 256), StandardCharsets.UTF_8);
    }

    /** Encrypts with the private key, for what the app reads with RSAUtil.decryptPublicKey. */
    public static String rsaEncryptPrivate(String text) throws Exception {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), 245));
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(new byte[16]));
        return c;
    }

    private static byte[] rsa(int mode, byte[] in, int block) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(c.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return out.toByteArray();
    }

    /** Reads standard or URL-safe Base64, wrapped or not. */
    static byte[] unbase64(String s) {
        return Base64.getDecoder().decode(s.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
    }
}
