/*
 * Static helpers for the network check and for formatting amounts, card numbers, six-digit
 * counters and reader dates. Amounts move between yuan text and 12-digit cent text.
 */
package com.norvedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;

/**
 * 网络状态、金额、卡号等格式处理
 */
public class CommUtil {

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnectionState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否为金额数字,如"12"、"12.5"、"12.50"
     */
    public static boolean isNumber(String str) {
        // No sign and at most two decimals, so "12.345" and "-1" fail.
        return str != null && str.matches("\\d+(\\.\\d{1,2})?");
    }

    /**
     * 元转为12位以分为单位的金额,如"12.50"转为"000000001250"
     */
    public static String formatAmount(String amount) {
        // Digits past the cents are cut off, not rounded: "1.239" gives 123 and then
        // "000000000123"; results longer than 12 digits are not trimmed.
        long cents = new BigDecimal(amount).movePointRight(2).longValue();
        return String.format("%012d", cents);
    }

    /**
     * 12位以分为单位的金额转为元,如"000000001250"转为"12.50"
     */
    public static String recoverAmount(String amount) {
        // "000000001250" becomes 12.50 with two decimals, so whole yuan still print as "12.00".
        return new BigDecimal(amount).movePointLeft(2).setScale(2).toPlainString();
    }

    /**
     * 卡号保留前6位和后4位,中间以*号屏蔽
     */
    public static String formatCard(String pan) {
        // Numbers of 10 or fewer digits come back unmasked, as does null.
        if (pan == null || pan.length() <= 10) {
            return pan;
        }
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        // The number of stars is length minus 10, so 16-digit "6222021234567890" gives
        // "622202******7890".
        for (int i = 10; i < pan.length(); i++) {
            sb.append('*');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    /**
     * 左补0至6位,如批次号"1"转为"000001"
     */
    public static String formatSixData(String data) {
        StringBuilder sb = new StringBuilder(data);
        // Text already 6 or more characters long comes back unchanged.
        while (sb.length() < 6) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 读卡器日期yyMMdd补全年份为yyyyMMdd
     */
    public static String formatYear(String date) {
        // Only 6-character dates get "20" in front; any other length passes through as is.
        return date.length() == 6 ? "20" + date : date;
    }
}
