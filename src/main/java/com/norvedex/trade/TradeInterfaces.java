/*
 * Collects the callbacks between a trade flow and its caller. Listeners report start, progress
 * text and the final TradeResult. Handlers ask the caller for a signature, a phone number for the
 * receipt, paper or a go-ahead to communicate. Each handler that needs an answer receives a
 * listener the caller must invoke when done; for example, requestSignature hands over an
 * OnSignatureListener, whose onSignatureComplete takes the signature bytes.
 */
package com.norvedex.trade;

import com.norvedex.core.model.TradeInfoForSign;
import com.norvedex.core.model.TradeResult;

/**
 * 交易与调用方之间的回调接口
 */
public class TradeInterfaces {

    /** 交易开始 */
    public interface OnTradeStartListener {
        void onTradeStart();
    }

    /** 交易过程提示 */
    public interface OnTradeProgressListener {
        void onTradeProgress(String progress);
    }

    /** 交易结束:与服务器通信完成(任意返回码)或交易失败 */
    public interface OnTradeFinishListener {
        /**
         * Any server reply code counts as a result here, so a declined trade with a reply arrives
         * in onTradeResult rather than onTradeFailed.
         */
        void onTradeResult(TradeResult tradeResult);

        void onTradeFailed(TradeResult tradeResult);
    }

    /** 冲正结果 */
    public interface TradeListener {
        /**
         * Same two callbacks as OnTradeFinishListener, but a separate type used for reversal
         * outcomes.
         */
        void onTradeResult(TradeResult tradeResult);

        void onTradeFailed(TradeResult tradeResult);
    }

    /** 请求调用方签名,签名完成后调用onSignatureComplete */
    public interface SignatureHandler {
        void requestSignature(OnSignatureListener listener, TradeInfoForSign info);
    }

    /** 请求调用方输入接收小票的手机号,完成后调用onReceiptComplete */
    public interface ReceiptHandler {
        void requestReceipt(OnReceiptListener listener);
    }

    /** 打印开始通知;缺纸时请求调用方装纸,装好后调用onPutPaperComplete */
    public interface PrintHandler {
        void requestPrint();

        void requestPaper(OnPutPaperListener listener);
    }

    /** 联机前请求调用方确认通信 */
    public interface CommunicationHandler {
        void requestCommunication();
    }

    public interface OnSignatureListener {
        void onSignatureComplete(byte[] signature);
    }

    public interface OnReceiptListener {
        void onReceiptComplete(String receiptString);
    }

    public interface OnEnterTransferListener {
        void onEnterTransfer();
    }

    public interface OnPutPaperListener {
        void onPutPaperComplete();
    }

    /** 交易结束后关闭交易界面 */
    public interface onCloseTradeProcessActivityListener {
        void onCloseTradeProcessActivity(TradeResult tradeResult);
    }
}
