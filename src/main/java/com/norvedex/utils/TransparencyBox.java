/*
 * Shows one full-screen translucent overlay window holding a spinner, a horizontal bar and a line
 * of text. Public methods only post work to the main looper, so calls from any thread run there in
 * the order they were posted. show builds the views on first use and reuses them. hide removes the
 * window and clears box, so the next show builds a new set. The static view fields are shared
 * state and are touched only on the main thread.
 */
package com.norvedex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvedex.core.model.AipApplication;

/**
 * 半透明进度框:盖住整个界面并挡住操作,显示提示文字和进度;任意线程都可调用,界面操作在主线程进行
 */
public class TransparencyBox {

    /**
     * Bound to the main looper; every view access goes through it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null exactly while the overlay is attached; setMax, setValue and hide check it, so calls
     * made while nothing is shown are dropped.
     */
    private static LinearLayout box;
    private static TextView message;
    private static ProgressBar spinner;
    private static ProgressBar bar;

    /**
     * 显示不确定进度(转圈)
     */
    public static void showBlockProgess(String msg) {
        show(msg, true);
    }

    /**
     * 显示进度条,进度由setMax/setValue给出
     */
    public static void showProgess(String msg) {
        show(msg, false);
    }

    /**
     * A max posted before any show is dropped rather than kept for later.
     */
    public static void setMax(final int max) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (box != null) {
                    bar.setMax(max);
                }
            }
        });
    }

    public static void setValue(final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (box != null) {
                    bar.setProgress(value);
                }
            }
        });
    }

    public static void hide() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (box != null) {
                    windowManager().removeView(box);
                    // Clearing box makes the next show call create() again.
                    box = null;
                }
            }
        });
    }

    private static void show(final String msg, final boolean block) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (box == null) {
                    create();
                }
                message.setText(msg);
                // Exactly one indicator shows: block true shows the spinner, false shows the bar.
                spinner.setVisibility(block ? View.VISIBLE : View.GONE);
                bar.setVisibility(block ? View.GONE : View.VISIBLE);
            }
        });
    }

    private static void create() {
        // Uses the application context and the app's WindowManager, so the overlay does not belong
        // to any activity.
        Context context = AipApplication.getInstance();
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // ARGB black with alpha 0x99, about 60% opaque.
        box.setBackgroundColor(0x99000000);
        // Being clickable makes the box take touches, so the screen below cannot be operated.
        box.setClickable(true);
        spinner = new ProgressBar(context);
        box.addView(spinner);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        box.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        box.addView(message);
        // 盖在应用之上的窗口,需要SYSTEM_ALERT_WINDOW权限
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE, 0, PixelFormat.TRANSLUCENT);
        windowManager().addView(box, params);
    }

    private static WindowManager windowManager() {
        return (WindowManager) AipApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
    }
}
