/*
 * Uploads one stored offline qPBOC contactless flow record from the card reader to the server, and
 * on a "00" reply deletes that record from the reader and lowers the local flow count. uploadTc
 * opens the reader first if it is not connected, and onOpenSucc then runs the same read-and-upload
 * as the connected branch. The record is packed into sendTradeData by packTCUploadData and handed,
 * with the SSL socket operator, to a QpbocTcUpload whose result callbacks route back to this
 * class. Each ending path clears AipGlobalParams.isTcUploading and calls finishTrade, and the
 * paths that reached the server also disconnect.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.utils.CommUtil;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQpbocReadFlowResult;

public class QpbocUploadTcTrade extends BaseTrade implements QpbocTcUpload.QpbocTcUploadListener {

    /**
     * Set by setTradeAmount, which also copies the value into sendTradeData; packTCUploadData
     * later replaces that amount with the one stored in the flow record.
     */
    protected String tradeAmount;

    /**
     * Holds the upload in progress; each finishing callback sets it back to null.
     */
    protected QpbocTcUpload tcUpload;

    private AIPReaderInterface aipReader;

    /**
     * 上送TC脚本
     */
    public QpbocUploadTcTrade(String ip, int port, String remoteCa, String remotePwd, int timeout, AIPDeviceInfo discoveryDevice, Context context, Handler handler) {
        super(ip, port, remoteCa, remotePwd, timeout, discoveryDevice, context, handler);

        // The reader implementation is chosen by the discovered device's name, so discoveryDevice
        // must carry the name its factory is registered under.
        aipReader = AIPReaderFactoryManager.getFactory(discoveryDevice.getName()).getAIPReaderInstance();
    }

    public void setTradeAmount(String amount) {
        tradeAmount = amount;
        sendTradeData.setAmount(amount);
    }

    public void setBusinessCode(String businessCode) {
        sendTradeData.setBusiness_code(businessCode);
    }

    /**
     * Both branches end in the same read of record 1. The unconnected branch reaches it only
     * through onOpenSucc, and an open failure goes to onOpenFail.
     */
    public void uploadTc() {
        if (!aipReader.isConnected()) {
            aipReader.openDevice(context, deviceInfo, new AIPReaderListeners.OpenDeviceListener() {
                @Override
                public void openSucc() {
                    onOpenSucc();
                }

                @Override
                public void openFail() {
                    onOpenFail();
                }
            });
        } else {
            // The oldest offline flow (1) is read here, and it is what gets deleted after a "00"
            // response.
            aipReader.readAOfflineFlow(1, new AIPReaderListeners.ReadAOfflineFlowListener() {
                @Override
                public void onError(int errCode, String errDesc) {
                    proError(errCode, errDesc);
                }

                @Override
                public void onReadAOfflineFlowSucc(final MPosAIPQpbocReadFlowResult result) {
                    JsonTradeData tcTrade = packTCUploadData(result);
                    // This trade is registered as the socket listener before start() runs, so
                    // socket callbacks during the upload reach it.
                    sslSocketOperator.setSocketOperatorListener(QpbocUploadTcTrade.this);
                    // getPan() already returns the card's PAN here, because tcTrade and
                    // sendTradeData are the same object and packTCUploadData has just set it.
                    tcUpload = new QpbocTcUpload(aipReader, sslSocketOperator, tcTrade, sendTradeData.getPan(), result.getFlowData(), new QpbocTcUpload.QpbocTcUploadListener() {
                        @Override
                        public void onQpbocTcUploadFailed(String message) {
                            QpbocUploadTcTrade.this.onQpbocTcUploadFailed(message);
                        }

                        @Override
                        public void onQpbocTcUploadSuccess(String response_code) {
                            QpbocUploadTcTrade.this.onQpbocTcUploadSuccess(response_code);
                        }
                    });
                    tcUpload.setOnTradeProgressListener(mOnTradeProgressListener);
                    tcUpload.setDbHelper(getHelper());
                    tcUpload.setMember_no(member_no);
                    tcUpload.start();
                }
            });
        }
    }

    @Override
    public void onOpenSucc() {

        // Same steps as the connected branch of uploadTc, reached once the reader has opened.
        aipReader.readAOfflineFlow(1, new AIPReaderListeners.ReadAOfflineFlowListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onReadAOfflineFlowSucc(final MPosAIPQpbocReadFlowResult result) {

                JsonTradeData tcTrade = packTCUploadData(result);
                sslSocketOperator.setSocketOperatorListener(QpbocUploadTcTrade.this);
                tcUpload = new QpbocTcUpload(aipReader, sslSocketOperator, tcTrade, sendTradeData.getPan(), result.getFlowData(), new QpbocTcUpload.QpbocTcUploadListener() {
                    @Override
                    public void onQpbocTcUploadFailed(String message) {
                        QpbocUploadTcTrade.this.onQpbocTcUploadFailed(message);
                    }

                    @Override
                    public void onQpbocTcUploadSuccess(String response_code) {
                        QpbocUploadTcTrade.this.onQpbocTcUploadSuccess(response_code);
                    }
                });
                tcUpload.setOnTradeProgressListener(mOnTradeProgressListener);
                tcUpload.setDbHelper(getHelper());
                tcUpload.setMember_no(member_no);
                tcUpload.start();
            }
        });
    }

    @Override
    public void onOpenFail() {
        Log.e("faile", "打开失败");
        // Cleared on every exit path so the global flag does not stay set after this trade ends.
        AipGlobalParams.isTcUploading = false;
        finishTrade();
    }

    @Override
    public void proError(int errCode, String errDesc) {
        tcUpload = null;
        AipGlobalParams.isTcUploading = false;
        finishTrade();
    }

    /**
     * 打包上送TC/脚本执行结果报文数据
     */
    public JsonTradeData packTCUploadData(MPosAIPQpbocReadFlowResult qpbocDFlowData) {
        // Not a copy. Every setter below changes sendTradeData itself, so a business code from
        // setBusinessCode becomes "0000000001" and the amount from setTradeAmount is replaced.
        JsonTradeData tcTrade = sendTradeData;
        MPosAIPDeviceInfo mPosAIPDeviceInfo = AipSharedPreferences.getInstance(getContext()).getMPosDeviceInfo();
        tcTrade.setTrans_name("qpboc TC/SC上送");
        tcTrade.setBusiness_code("0000000001");
        tcTrade.setEMVCardNo(qpbocDFlowData.getPanSerial());
        tcTrade.setPan(qpbocDFlowData.getPan());
        tcTrade.setAmount(qpbocDFlowData.getAmount());
        // Empty or null date and time are skipped, leaving whatever pos_date and pos_time
        // sendTradeData already held. Only the date goes through CommUtil.formatYear.
        if (qpbocDFlowData.getDate() != null && !qpbocDFlowData.getDate().equals("")) {
            tcTrade.setPos_date(CommUtil.formatYear(qpbocDFlowData.getDate()));
        }
        if (qpbocDFlowData.getTime() != null && !qpbocDFlowData.getTime().equals("")) {
            tcTrade.setPos_time(qpbocDFlowData.getTime());
        }
        // The PSAM number comes from the hardware serial of the device info saved in shared
        // preferences, not from discoveryDevice.
        tcTrade.setPsam_no(mPosAIPDeviceInfo.getHardwareSN());
        return tcTrade;
    }

    /**
     * TC/脚本上送失败返回结果
     */
    @Override
    public void onQpbocTcUploadFailed(String errorMsg) {
        log("TC/脚本上送失败:= " + errorMsg);
        tcUpload = null;
        AipGlobalParams.isTcUploading = false;
        disconnectServer();
        finishTrade();
    }

    @Override
    protected void tradeFailedProcess(String errorMsg) {
        log("TC/脚本上送失败:= " + errorMsg);
        tcUpload = null;
        AipGlobalParams.isTcUploading = false;
        disconnectServer();
        finishTrade();
    }

    /**
     * TC/脚本上送成功返回结果
     *
     * @param response_code 上送返回码，成功为 "00"
     */
    @Override
    public void onQpbocTcUploadSuccess(String response_code) {
        tcUpload = null;
        AipGlobalParams.isTcUploading = false;
        // Any code other than "00" leaves record 1 on the reader, so a later uploadTc reads and
        // sends that same record again.
        if ("00".equals(response_code)) {//上送成功
            Log.e(TAG, "tcUpload success:00");
            try {
                log("服务上送非接流水数据成功，删除终端流水 本地流水记录-1");
                // The delete is asynchronous. The local count update, disconnect and finishTrade
                // all run without waiting for onDeleteAOfflineFlowSucc, and a delete error is
                // routed to proError.
                aipReader.deleteAOfflineFlow(1, new AIPReaderListeners.DeleteAOfflineFlowListener() {
                    @Override
                    public void onError(int errCode, String errDesc) {
                        proError(errCode, errDesc);
                    }

                    @Override
                    public void onDeleteAOfflineFlowSucc() {
                    }
                });
                // Called right after the delete is requested, matching the "local record -1" log
                // above, whether or not the reader's delete later succeeds.
                getHelper().addOrCutOneQqbpocFlow(false);
            } catch (Exception e) {
                // Exceptions from the delete request or the helper are only printed, so
                // disconnectServer and finishTrade below still run.
                e.printStackTrace();
            }
        }
        disconnectServer();
        finishTrade();
    }
}
