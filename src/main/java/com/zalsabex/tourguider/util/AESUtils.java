package com.zalsabex.tourguider.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes passwords for the protocol: AES/CBC/PKCS5Padding with a fixed key and IV, Base64 without
 * line breaks. The key and IV never change, so the same password always gives the same string,
 * which is what the server stores and compares.
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";
    private static final String CHARSET = "UTF-8";

    // 16 bytes each, so the key is AES-128
    private static final String KEY = "tourguider-key16";
    private static final String IV = "tourguider-iv-16";

    private static AESUtils mInstance;

    private AESUtils() {
    }

    public static synchronized AESUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AESUtils();
        }
        return mInstance;
    }

    /**
     * 加密
     * @param plainText 明文
     * @return Base64 (NO_WRAP) of the cipher text
     */
    public String encrypt(String plainText) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(CHARSET), ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes(CHARSET));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(plainText.getBytes(CHARSET));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
