package com.bramero.vwechat.ui.im.announcement.util;

import android.content.Context;
import android.util.Base64;

import com.bramero.vwechat.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA of the server envelope (util/HttpUtil): RSA/ECB/PKCS1Padding with the server's public key
 * (R.string.publickey, X.509, Base64), in blocks for texts longer than one block, Base64.
 */
public class RSAUtil {

    /** Encrypts text with the app's public key; "" when that fails. */
    public static String getKeyValue(Context context, String text) {
        try {
            return encryptPublicKey(text, context.getResources().getString(R.string.publickey));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encryptPublicKey(String data, String publicKey) throws Exception {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, publicKey, data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Reads what the server encrypted with its private key. */
    public static String decryptPublicKey(String data, String publicKey) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, publicKey, Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String publicKey, byte[] in) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int block = key.getModulus().bitLength() / 8 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return out.toByteArray();
    }
}
