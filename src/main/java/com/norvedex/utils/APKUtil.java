/*
 * Reads the public key from the certificate this app is signed with. The Context overload looks up
 * the package's signatures and hands the first one's DER bytes to the byte[] overload, which
 * parses them as X.509. A missing package, no signatures or a bad certificate give null instead of
 * an exception.
 */
package com.norvedex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;

/**
 * 应用签名证书的公钥
 */
public class APKUtil {
    private static final String TAG = "APKUtil";

    /**
     * 本应用签名证书的公钥,应用未签名时返回null
     */
    public static PublicKey getAPPPublicKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is used; any further signers are ignored.
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return getAPPPublicKey(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
            return null;
        }
    }

    /**
     * X.509证书(DER)中的公钥,证书无效时返回null
     */
    public static PublicKey getAPPPublicKey(byte[] certificate) {
        // Parse failure of any kind is logged and turned into null.
        try {
            return CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
        } catch (Exception e) {
            Log.e(TAG, "invalid certificate", e);
            return null;
        }
    }
}
