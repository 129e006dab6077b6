/*
 * Sends a follow-up message for an earlier card transaction. The constructor takes that
 * transaction's JsonTradeData and the card number, and start() rewrites old_trace, trans_type and
 * the EMV fields on the same object. Then connectServer from ReaderSocketBase sends it, with
 * isNeedCalMac returning true. The result reaches the listener through onReaderSocketSuccess or
 * onReaderSocketFailed.
 */
package com.norvedex.trade;

import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.JsonTradeData;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.util.StringUtil;

/**
 * IC卡TC/脚本结果上送
 */
public class EmvTcUpload extends ReaderSocketBase {

    private byte[] emvTc;
    private EmvTcUploadListener listener;
    private String member_no;

    public interface EmvTcUploadListener {
        void onEmvTcUploadSuccess(String returnCode);

        void onEmvTcUploadFailed(String errorDesc);
    }

    /**
     * @param tradeData 原交易的服务器应答
     * @param pan 卡号
     * @param tc IC卡返回的TC/脚本结果数据
     */
    public EmvTcUpload(AIPReaderInterface aipReader, SSLSocketOperator sslSocketOperator, JsonTradeData tradeData,
            String pan, byte[] tc, EmvTcUploadListener listener) {
        super(aipReader, sslSocketOperator);
        this.TAG = "EmvTcUpload";
        // Kept by reference, not copied, so start() changes the caller's object too; pass a clone
        // if the original values are still needed.
        this.sendTradeData = tradeData;
        this.sendTradeData.setPan(pan);
        this.emvTc = tc;
        this.listener = listener;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    /**
     * 开始上送:原交易流水号作为old_trace
     */
    public void start() {
        Log.d(TAG, "start send EMV TC");
        // Copies trace into old_trace before anything else runs, so the message points back at the
        // transaction whose reply was passed in.
        sendTradeData.setOld_trace(sendTradeData.getTrace());
        sendTradeData.setTrans_type(AipGlobalParams.EMV_TCUPLOAD);
        sendTradeData.setEMVTCLen(emvTc.length);
        sendTradeData.setEMVTC(StringUtil.bytesToHexString(emvTc, emvTc.length));
        sendTradeData.setEMVDataLen(0);
        sendTradeData.setEMVData(null);
        sendTradeData.setMember_no(member_no);
        sendTradeData.setTerm_ret_code("00");
        connectServer();
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    @Override
    protected void onReaderSocketSuccess() {
        listener.onEmvTcUploadSuccess(recvTradeData.getReturn_code());
    }

    @Override
    protected void onReaderSocketFailed(String errorDesc) {
        Log.e(TAG, "error: " + errorDesc);
        listener.onEmvTcUploadFailed(errorDesc);
    }
}
