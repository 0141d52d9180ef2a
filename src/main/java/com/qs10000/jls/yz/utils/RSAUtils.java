package com.qs10000.jls.yz.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts request values with the server's RSA public key (PKCS#1 padding), as Base64.
 */
public class RSAUtils {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDMYeN8DnzBV9V/eT1ngkyPYRI7wPYy3+kDJjmIznxGy3kep0infxALU0GGF3DwkD0ZVIfGICkfjCKRyJ14Jz1f+p1DF7KmrcFPw2QfPDL65c+rJYoktgJKx6aDSoy3v8IhIWzCcmxKcnrqAFhJT0XogUuDKRwNSjTAyYVf/olQSQIDAQAB";

    /**
     * A null value is sent as an empty string; a failure gives "" so the request still goes out and
     * the server refuses it.
     */
    public static String encryptData(String data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = cipher.doFinal((data == null ? "" : data).getBytes("UTF-8"));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
