/*
 * Stores terminal settings in one private SharedPreferences file: the two reader-info objects as
 * fastjson text, merchant, terminal and user values as strings, and the order count as an int.
 * getInstance makes a new wrapper on each call, but every wrapper uses the same file name, so a
 * value set through one is read through any other. Setters use apply(), which updates memory at
 * once and writes to disk in the background.
 */
package com.norvedex.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;

/**
 * 终端配置信息:读卡器信息、商户终端信息、打印联数、待上送订单数等,保存在SharedPreferences中
 */
public class AipSharedPreferences {
    /**
     * Renaming this file name would leave every value saved under the old name unread.
     */
    private static final String PREFS_NAME = "aip_config";
    private static final String DEVICE_INFO = "device_info";
    private static final String MPOS_DEVICE_INFO = "mpos_device_info";
    private static final String PAGE_COUNT = "page_count";
    private static final String MERCHANT_NAME = "merchant_name";
    private static final String MERCHANT_ID = "merchant_id";
    private static final String TERMINAL_ID = "terminal_id";
    private static final String USER_NAME = "user_name";
    private static final String ORDER_COUNT = "order_count";
    /**
     * COUNT and AMOUNT are written with putString, so reading them back needs getString; getInt on
     * these keys throws ClassCastException.
     */
    private static final String COUNT = "count";
    private static final String AMOUNT = "amount";

    private final SharedPreferences preferences;

    private AipSharedPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AipSharedPreferences getInstance(Context context) {
        // A new wrapper on each call stays cheap because Android hands back the same
        // SharedPreferences object for a given name within a process.
        return new AipSharedPreferences(context);
    }

    public AIPDeviceInfo getDeviceInfo() {
        // Parses the JSON text written by setDeviceInfo; before any write the lookup yields null,
        // and that null is what the parser receives.
        return JSON.parseObject(preferences.getString(DEVICE_INFO, null), AIPDeviceInfo.class);
    }

    public void setDeviceInfo(AIPDeviceInfo deviceInfo) {
        preferences.edit().putString(DEVICE_INFO, JSON.toJSONString(deviceInfo)).apply();
    }

    public MPosAIPDeviceInfo getMPosDeviceInfo() {
        return JSON.parseObject(preferences.getString(MPOS_DEVICE_INFO, null), MPosAIPDeviceInfo.class);
    }

    public void setMPosDeviceInfo(MPosAIPDeviceInfo deviceInfo) {
        preferences.edit().putString(MPOS_DEVICE_INFO, JSON.toJSONString(deviceInfo)).apply();
    }

    /**
     * 打印联数,默认两联(商户存根、持卡人存根)
     */
    public int getPageCount() {
        return preferences.getInt(PAGE_COUNT, 2);
    }

    public String getMerchantName() {
        // Returns an empty string, not null, before any merchant name has been saved.
        return preferences.getString(MERCHANT_NAME, "");
    }

    public void setMerchantName(String merchantName) {
        preferences.edit().putString(MERCHANT_NAME, merchantName).apply();
    }

    public String getMerchantId() {
        return preferences.getString(MERCHANT_ID, "");
    }

    public void setMerchantId(String merchantId) {
        preferences.edit().putString(MERCHANT_ID, merchantId).apply();
    }

    public String getTerminalId() {
        return preferences.getString(TERMINAL_ID, "");
    }

    public void setTerminalId(String terminalId) {
        preferences.edit().putString(TERMINAL_ID, terminalId).apply();
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        preferences.edit().putString(USER_NAME, userName).apply();
    }

    public int getOrderCount() {
        return preferences.getInt(ORDER_COUNT, 0);
    }

    public void setOrderCount(int orderCount) {
        preferences.edit().putInt(ORDER_COUNT, orderCount).apply();
    }

    /**
     * 待上送脱机流水笔数
     */
    public void setCount(String count) {
        preferences.edit().putString(COUNT, count).apply();
    }

    /**
     * 待上送脱机流水总金额
     */
    public void setAmount(String amount) {
        preferences.edit().putString(AMOUNT, amount).apply();
    }
}
