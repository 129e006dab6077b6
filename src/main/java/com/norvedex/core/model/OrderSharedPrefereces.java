/*
 * Opens the private order_cache preferences file; PREFS_NAME is public so other code can open the
 * same file by name.
 */
package com.norvedex.core.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用缓存的待支付订单,保存在SharedPreferences中
 */
public class OrderSharedPrefereces {
    public static final String PREFS_NAME = "order_cache";

    private final SharedPreferences preferences;

    public OrderSharedPrefereces(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 清空订单缓存
     */
    public void clearData() {
        // Removes every key in one edit; apply() writes the change in the background.
        preferences.edit().clear().apply();
    }
}
