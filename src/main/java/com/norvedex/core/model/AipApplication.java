/*
 * Application subclass that stores itself in a static field when it is created and then
 * initialises the reader singleton with itself as context. A static reader interface is taken from
 * a factory when the class loads. ExitApp is meant to be called from an activity's key handling.
 * On a first, non-repeated Back press it shows a confirm dialog, and confirming closes the reader
 * device, finishes the activity and kills the process.
 */
package com.norvedex.core.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;

import com.landicorp.mpos.allinpay.reader.AIPReader;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;

public class AipApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance returns null if it is called before the application
     * is created.
     */
    private static AipApplication m_appInstance = null;

    static AIPReaderInterface aipReader = AIPReaderFactoryManager.getFactory(
            "M35").getAIPReaderInstance();

    public static AipApplication getInstance() {
        return m_appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_appInstance = this;
        init();
    }

    /**
     * Returns false on every path, so the caller's key event is never reported as consumed, even
     * when the dialog is shown.
     */
    public static boolean ExitApp(int keyCode, KeyEvent event, final Activity activity) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            AlertDialog isExit = new AlertDialog.Builder(activity).create();
            isExit.setTitle("系统提示");
            isExit.setMessage("确定要退出吗?");

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case AlertDialog.BUTTON_POSITIVE:// "确定"按钮退出程序
                            // The close listener does nothing, and the process is killed straight
                            // after this call without waiting for closeSucc.
                            aipReader.closeDevice(new CloseSuccListener());
                            activity.finish();
                            Process.killProcess(Process.myPid());
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
                            break;
                        default:
                            break;
                    }

                }
            };

            // Both buttons share one listener, which tells them apart by the which argument; the
            // negative button only lets the dialog close.
            isExit.setButton("确定", listener);
            isExit.setButton2("取消", listener);
            isExit.show();

        }
        return false;

    }

    public void init() {

        AIPReader.getInstance().init(this);
    }

}
