/*
 * RSA-encrypts text with a public key and returns the ciphertext as single-line Base64.
 */
package com.norvedex.utils;

import android.util.Base64;
import android.util.Log;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * 会员服务器数据加密:以应用证书公钥RSA加密,Base64编码
 */
public class AIPMembershipEncryptUtil {
    private static final String TAG = "AIPMembershipEncryptUtil";

    /**
     * 无公钥或加密失败时返回空串
     */
    public static String Sign(String data, PublicKey key) {
        // Null input gives the same empty string as a failed encryption, so callers cannot tell
        // the two apart.
        if (data == null || key == null) {
            return "";
        }
        try {
            // PKCS#1 v1.5 padding limits input to key bytes minus 11, so 245 bytes for a 2048-bit
            // key; longer text throws and yields "".
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return "";
        }
    }
}
