/*
 * Static lookup from error-code strings to Chinese messages, filled once when the class loads.
 */
package com.norvedex.trade;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 交易错误码(终端、读卡器、通讯)及其描述
 */
public class TradeErrorCode {
    /**
     * A plain HashMap written only in the static block; getErrorDesc only reads it.
     */
    private static final Map<String, String> ERROR_DESC = new HashMap<String, String>();

    static {
        ERROR_DESC.put("17", "交易金额格式错误");
        ERROR_DESC.put("FF000000", "连接服务器失败");
        ERROR_DESC.put("FF000001", "数据编码错误");
        ERROR_DESC.put("FF000002", "计算MAC失败");
        ERROR_DESC.put("FF000003", "发送数据失败");
        ERROR_DESC.put("FF000006", "计算服务器数据MAC失败");
        ERROR_DESC.put("FF000007", "接收数据失败");
        ERROR_DESC.put("FF000008", "接收数据失败,数据格式错误");
        ERROR_DESC.put("FF000009", "MAC校验失败");
        ERROR_DESC.put("FF000100", "打开设备失败");
        ERROR_DESC.put("FF000201", "暂不支持手动选择应用");
        ERROR_DESC.put("FF000209", "暂不支持脱机交易");
        // Three codes share one message, so the description alone does not show which of them
        // occurred.
        ERROR_DESC.put("FF00020C", "卡片拒绝");
        ERROR_DESC.put("FF00020D", "卡片拒绝");
        ERROR_DESC.put("FF00020E", "卡片拒绝");
        ERROR_DESC.put("FF001008", "密码处理失败");
        ERROR_DESC.put("FFF", "未知错误");
        // 读卡器返回的错误码
        ERROR_DESC.put("8E13", "设备不支持打印");
    }

    /**
     * 错误码不区分大小写(读卡器错误码以小写十六进制传入);未知错误码返回null
     */
    public static String getErrorDesc(String code) {
        // Locale.US keeps the upper-casing independent of the device language, so a code such as
        // "ff00020c" still matches "FF00020C".
        return code == null ? null : ERROR_DESC.get(code.toUpperCase(Locale.US));
    }
}
