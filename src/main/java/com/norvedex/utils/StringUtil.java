/*
 * Zero-pads an integer; longer values stay uncut, e.g. (1234, 2) gives "1234".
 */
package com.norvedex.utils;

/**
 * 文本格式处理
 */
public class StringUtil {

    /**
     * 整数左补0至指定位数,如(12, 6)转为"000012"
     */
    public static String intForString(int value, int width) {
        return String.format("%0" + width + "d", value);
    }
}
