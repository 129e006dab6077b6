/*
 * Hashes bytes with MD5 and returns 32 lowercase hex characters, lowering ByteUtils' uppercase
 * output.
 */
package com.norvedex.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class Md5Util {

    /**
     * 数据的MD5摘要,小写十六进制文本
     */
    public static String toMd5(byte[] data) {
        try {
            return ByteUtils.byte2hex(MessageDigest.getInstance("MD5").digest(data)).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
