/*
 * Bound service that, once bound, runs a background timer which uploads pending QPBOC records and
 * pending order records whenever the network is up and no trade is running. It coordinates with
 * the rest of the app through static flags in AipGlobalParams, raising isTcUploading or
 * isSendOrderInfo before each upload starts so later ticks skip that upload. A persisted order
 * counter is reloaded on every tick and, when it reaches 3, one stored order is deleted. Clients
 * reach the instance through LocalBinder.getService, and onDestroy cancels the timer.
 */
package com.norvedex.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.OrderDao;
import com.norvedex.core.model.OrderInfo;
import com.norvedex.trade.QpbocUploadTcTrade;
import com.norvedex.trade.SendOrderTrade;
import com.norvedex.utils.CommUtil;
import com.norvedex.utils.OrmliteDBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动服务，绑定服务，传递参数启动任务
 */
public class TCUploadService extends Service {

    public TimerTask timeTask = null; //定时任务
    private Timer timer = null;
    /**
     * Reloaded from AipSharedPreferences on every tick, so the field only mirrors the persisted
     * value.
     */
    public int orderCount = 0; //订单数
    public OrderDao orderDao = null;
    private Handler handler;
    private OrderInfo orderInfo = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Everything is created in onBind, so the timer starts when the first client binds, not
        // when the service is created.
        orderDao = new OrderDao(this);
        // Read as an int extra and widened to long; missing extra gives 2 * 60 * 1000 = 120000 ms,
        // used as the period between runs.
        long delayTime = intent.getIntExtra("delaytime", 2 * 60 * 1000);
        // Created on the thread calling onBind, the main thread for a service, and passed to the
        // upload trade so it can post results back there.
        handler = new Handler();
        // Daemon timer thread, so run() below executes off the main thread and does not keep the
        // process alive.
        timer = new Timer(true);
        timeTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    boolean isConnect = CommUtil
                            .isConnectionState(getApplicationContext()); //判断网络连接状态
                    // The helper is acquired and released around the single count query, so it is
                    // not held between ticks.
                    OrmliteDBHelper dbHelper = OpenHelperManager.getHelper(
                            TCUploadService.this, OrmliteDBHelper.class);
                    int count = dbHelper.getQpbocTradeCount(); //获取组包的数据库记录数目
                    OpenHelperManager.releaseHelper();
                    System.out.println("服务获取数据库记录数==" + count);
                    // All five conditions must hold: no trade running, no upload in flight,
                    // terminal logged in, network connected, at least one record.
                    if (!AipGlobalParams.isTradeProcess
                            && !AipGlobalParams.isTcUploading
                            && AipGlobalParams.TERMLOGINFLAG == 1 && isConnect
                            && count >= 1) {
                        // Raised before the upload starts so the next tick skips this branch; this
                        // method only clears it in the SQLException handler.
                        AipGlobalParams.isTcUploading = true;
                        AIPDeviceInfo devieInfo = AipSharedPreferences
                                .getInstance(TCUploadService.this)
                                .getDeviceInfo();
                        // Server address comes from the system property norvedex.tradeIp, falling
                        // back to the built-in default; 60 * 1000 = 60000 is passed as the fifth
                        // argument.
                        QpbocUploadTcTrade qpbocUploadTc = new QpbocUploadTcTrade(
                                System.getProperty("norvedex.tradeIp", "203.0.113.10"),//服务器地址 不同版发布注意
                                AipGlobalParams.TRADEPORT, //端口号 不同版发布改端口
                                AipGlobalParams.cert, AipGlobalParams.certPassword, 60 * 1000,
                                devieInfo, getApplicationContext(), handler);
                        qpbocUploadTc.setMember_no(AipSharedPreferences
                                .getInstance(TCUploadService.this)
                                .getUserName());
                        qpbocUploadTc.uploadTc();
                    }

                    // 订单计数达到3时，重置计数并删除一条记录
                    orderCount = AipSharedPreferences.getInstance(
                            TCUploadService.this).getOrderCount();
                    // Only a persisted count of exactly 3 triggers this: it is reset to 0, saved,
                    // and the first record returned by getData is deleted.
                    if (orderCount == 3) {
                        orderCount = 0;
                        AipSharedPreferences
                                .getInstance(TCUploadService.this)
                                .setOrderCount(orderCount);
                        orderInfo = orderDao.getData(); //获取一条数据库记录
                        if (orderInfo != null)
                            orderDao.deleteData(orderInfo.getOrder_no()); // 删除一条数据库记录
                    }

                    // 如果有订单，上传
                    if (!AipGlobalParams.isTradeProcess && !AipGlobalParams.isSendOrderInfo && isConnect) {
                        // Queried again after the possible deletion above, so it may return a
                        // different record or null.
                        orderInfo = orderDao.getData();
                        if (orderInfo != null) {
                            // Set before startSend so overlapping ticks do not start a second
                            // order upload.
                            AipGlobalParams.isSendOrderInfo = true;
                            SendOrderTrade orderTrade = new SendOrderTrade(TCUploadService.this);
                            // orderCount passed here is 0 whenever the reset block just ran on
                            // this tick.
                            orderTrade.startSend(orderDao, orderCount);
                        }
                    }

                } catch (SQLException e) {
                    // Clears the upload flag so a later tick can try again after a database error.
                    AipGlobalParams.isTcUploading = false;
                    e.printStackTrace();
                }
            }
        };
        // First run is immediate (delay 0), then repeats every delayTime ms measured from the
        // start of the previous run's scheduled time.
        timer.schedule(timeTask, 0, delayTime); //开始定时任务
        // A new binder is returned on each bind; it only works for clients in the same process.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // 服务销毁时停止定时任务
        if (timer != null) {
            // Stops future runs; a run already in progress is allowed to finish.
            timer.cancel();
        }
        super.onDestroy();
    }

    public String tcServiceReturn() {
        return "服务绑定成功";
    }

    /**
     * Local binder giving same-process clients direct access to this service instance.
     */
    public class LocalBinder extends Binder {

        public TCUploadService getService() {
            return TCUploadService.this;
        }

    }

}
