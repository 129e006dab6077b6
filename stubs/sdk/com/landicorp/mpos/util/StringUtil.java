// Stand-in for the Landi mPOS SDK's com.landicorp.mpos.util.StringUtil: hex text and bytes.
package com.landicorp.mpos.util;

public class StringUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex of the first len bytes. */
    public static String bytesToHexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }

    /** Hex text of either case to bytes. */
    public static byte[] hexStringToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
