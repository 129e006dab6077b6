/*
 * Converts between byte arrays and hex text; byteArray2HexString and hexString2ByteArray simply
 * call byte2hex and hex2byte.
 */
package com.norvedex.utils;

import java.nio.charset.StandardCharsets;

/**
 * 字节与十六进制文本转换
 */
public class ByteUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节数组转大写十六进制文本,null转为空串
     */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble then low nibble; the masks drop sign extension, so byte -1 gives "FF".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public static String byteArray2HexString(byte[] bytes) {
        return byte2hex(bytes);
    }

    /**
     * 十六进制文本(大小写均可)转字节数组,如12位金额转6字节BCD
     */
    public static byte[] hex2byte(String hex) {
        // An odd length drops the last character, e.g. "0A1" gives one byte 0x0A; null input
        // throws.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] hexString2ByteArray(String hex) {
        return hex2byte(hex);
    }

    /**
     * 取文本的UTF-8字节
     */
    public static byte[] getUTF8BytesFromGBKString(String text) {
        // Encodes the text as UTF-8 whatever the method name says.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
