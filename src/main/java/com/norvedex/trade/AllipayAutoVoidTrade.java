/*
 * Reversal built on BaseTrade: the three setters write the earlier trade's trace, type and
 * business code into sendTradeData, and onGetDateTime adds the terminal date and time and then
 * calls connectServer, so the setters must be called before that callback fires.
 * tradeCompleteProcess and tradeFailedProcess each build a fresh TradeResult before passing
 * control to BaseTrade. Any return code from the server is recorded as a successful exchange with
 * needVoid false, while a failure records the error text with needVoid true.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;

import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeResult;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;

/**
 * 冲正交易:不读卡,取得终端时间后直接上送原交易流水号与交易类型
 */
public class AllipayAutoVoidTrade extends BaseTrade {

    public AllipayAutoVoidTrade(String ip, int port, String certificate, String password, int timeout,
            AIPDeviceInfo deviceInfo, Context ctx, Handler handler) {
        super(ip, port, certificate, password, timeout, deviceInfo, ctx, handler);
        this.TAG = "AllipayAutoVoidTrade";
    }

    public void setOldTrace(int oldTrace) {
        sendTradeData.setOld_trace(oldTrace);
    }

    public void setOldTransactionType(int oldTransactionType) {
        sendTradeData.setOld_trans_type(oldTransactionType);
    }

    public void setBusinessCode(String businessCode) {
        sendTradeData.setBusiness_code(businessCode);
    }

    @Override
    public void onGetDateTime(String dateTime) {
        if (mOnTradeProgressListener != null) {
            // Progress is reported only when a listener is registered; the trade continues either
            // way.
            mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
        }
        // Splits at index 8: a 14-character string gives an 8-character pos_date and a 6-character
        // pos_time, and fewer than 8 characters throws StringIndexOutOfBoundsException.
        sendTradeData.setPos_date(dateTime.substring(0, 8));
        sendTradeData.setPos_time(dateTime.substring(8));
        connectServer();
    }

    @Override
    protected void tradeCompleteProcess(String serverReturnCode) {
        tradeResult = new TradeResult();
        tradeResult.setTransactionType(tradeType);
        tradeResult.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
        tradeResult.setServerReturnCode(serverReturnCode);
        tradeResult.setTraceNumber(sendTradeData.getTrace());
        tradeResult.setOld_trace(sendTradeData.getOld_trace() + "");
        tradeResult.setResultDescription(new ServerCode().getCodeDesc(serverReturnCode));
        tradeResult.setNeedVoid(false);
        super.tradeCompleteProcess(serverReturnCode);
    }

    @Override
    protected void tradeFailedProcess(String errorInfo) {
        tradeResult = new TradeResult();
        tradeResult.setTransactionType(tradeType);
        tradeResult.setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
        tradeResult.setResultDescription("交易失败");
        tradeResult.setFailedDescription(errorInfo);
        tradeResult.setTraceNumber(sendTradeData.getTrace());
        tradeResult.setOld_trace(sendTradeData.getOld_trace() + "");
        tradeResult.setNeedVoid(true);
        super.tradeFailedProcess(errorInfo);
    }
}
