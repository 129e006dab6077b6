/*
 * Runs a card transaction that refers back to an earlier one by its retrieval reference number and
 * trace number, then prints a receipt when the server approves it. The base class drives the
 * reader and the server exchange. This class stores the PAN from the EMV result and the ciphered
 * tracks before the base signature step, and reports that a MAC is needed. It turns the server
 * reply into a TradeResult. On a "00" reply it builds receipt lines and sends them to the reader's
 * printer. The base completion runs only after printing succeeds, fails, or is skipped on a device
 * without print support, and a paper request pauses printing until onPutPaperComplete restarts it.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;

import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeResult;
import com.norvedex.utils.CommUtil;
import com.norvedex.utils.DateUtil;
import com.norvedex.utils.StringUtil;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners.PrintListener;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVProcessResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintElecSignCache;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.AlignPosition;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.Font;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;

import java.text.ParseException;
import java.util.ArrayList;

public class RevokeTrade extends BaseTrade implements TradeInterfaces.OnSignatureListener , TradeInterfaces.OnReceiptListener {

    /**
     * Page byte stamped on every receipt line except the two stub labels at the top, which carry 1
     * and 2.
     */
    private static final int PAGE = 0;// 打印页号
    private static final int PRINT_TIMEOUT = 60000;// 打印超时时间

    /**
     * Set to true only in doPrint and never reset here. Once it is set, proError finishes the
     * trade as "00" instead of reporting a device error, because the server has already approved
     * it.
     */
    private Boolean DO_PRINT = false;// 用于标记是否进行打印
    private AIPReaderInterface aipReader;

    public RevokeTrade(String ip, int port, String certificate, String password, int timeout,
                       AIPDeviceInfo deviceInfo, Context context, Handler handler) {
        super(ip, port, certificate, password, timeout, deviceInfo, context, handler);
        this.TAG = "RevokeTrade";
        // The reader is chosen by the device's name. In this class it is used only for printing.
        aipReader = AIPReaderFactoryManager.getFactory(deviceInfo.getName()).getAIPReaderInstance();
    }

    public void setBusinessCode(String businessCode) {
        // Copied into the outgoing request data that the base class sends.
        sendTradeData.setBusiness_code(businessCode);
    }

    /**
     * 原交易检索号
     **/
    public void setOldRetriRefNum(String retriRefNumber) {
        sendTradeData.setOldRetriRefNum(retriRefNumber);
    }

    /**
     * 原交易流水号
     **/
    public void setOldTraceNumber(int traceNumber) {
        sendTradeData.setOld_trace(traceNumber);
    }

    @Override
    public void onEMVProcess(MPosAIPEMVProcessResult result) {
        // The PAN is stored for every EMV result, and the EMV flow continues without a PIN
        // whatever the cardholder verification.
        sendTradeData.setPan(result.getPan());
        emvContinueTrade();
    }

    @Override
    public void onGetTrackDataCipher(String cipheredTrack1Data, String cipheredTrack2Data,
                                     String cipheredTrack3Data) {
        if (mOnTradeProgressListener != null) {
            // The progress listener is optional; with no listener, only the track data is stored.
            mOnTradeProgressListener.onTradeProgress("终端加密数据成功");
        }
        sendTradeData.setTrack2(cipheredTrack2Data);
        sendTradeData.setTrack3(cipheredTrack3Data);
        // The base signature step runs only after both tracks are stored in the request.
        signature();
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    /**
     * 交易完成处理
     */
    @Override
    protected void tradeCompleteProcess(String serverReturnCode) {

        // A fresh result replaces any earlier one. Amount and PAN come from the server's reply in
        // both branches below.
        tradeResult = new TradeResult();
        tradeResult.setTransactionType(tradeType);
        tradeResult.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
        tradeResult.setServerReturnCode(serverReturnCode);
        serverCode = new ServerCode();
        String resDes = serverCode.getCodeDesc(serverReturnCode);
        tradeResult.setAmount(recvTradeData.getAmount());
        tradeResult.setPayPan(recvTradeData.getPan());

        // Only "00", compared ignoring case, counts as approved. Detail fields and printing happen
        // only then, and base completion is deferred until onPrint or proError. Any other code
        // goes straight to the base with this partial result.
        if (serverReturnCode.equalsIgnoreCase("00")) {
            tradeResult.setTradedate(recvTradeData.getHost_date());
            tradeResult.setTradetime(recvTradeData.getHost_time());
            tradeResult.setTerminal_id(recvTradeData.getTerminal_id());
            tradeResult.setMerchant_id(recvTradeData.getMerchant_id());
            tradeResult.setRetriRefNumber(recvTradeData.getRetriRefNum());
            tradeResult.setAuthNumber("");
            tradeResult.setNeedVoid(false);
            // The trace number comes from the request that was sent, not from the reply.
            tradeResult.setTraceNumber(sendTradeData.getTrace());
            tradeResult.setResultDescription(resDes);
            tradeResult.setFailedDescription(null);
            doPrint();
        } else {
            super.tradeCompleteProcess(serverReturnCode);
        }

    }

    /**
     * 交易失败处理
     */
    @Override
    protected void tradeFailedProcess(String errorInfo) {
        // IC卡交易首次失败时先停止EMV流程
        if (!tradeException
                && cardType == AIPReaderListeners.CardType.IC_CARD) {
            // On the first failure with an IC card, the error is kept and the EMV flow is stopped
            // instead of reported. A later call, made with the flag already set, takes the else
            // branch. Any non-IC failure builds the failure result at once.
            tradeException = true;
            this.errorInfo = errorInfo;
            emvStop();
        } else {

            tradeResult = new TradeResult();
            tradeResult.setTransactionType(tradeType);
            tradeResult
                    .setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
            tradeResult.setServerReturnCode(null);
            tradeResult.setResultDescription("交易失败");
            tradeResult.setFailedDescription(errorInfo);
            tradeResult.setNeedVoid(false);
            // The failure result still carries the sent trace number, so the caller can match it
            // to the request.
            tradeResult.setTraceNumber(sendTradeData.getTrace());
            super.tradeFailedProcess(errorInfo);
        }
    }

    @Override
    public void proError(int errId, String errorInfo) {
        // Integer.toHexString yields lowercase hex, so the comparison ignores case. For example,
        // errId 36401 gives "8e31" and matches. Negative ids give eight hex digits and never
        // match.
        String codeStr = Integer.toHexString(errId);
        if ("8E31".equalsIgnoreCase(codeStr)) {
            // This object is passed as the listener, so onPutPaperComplete later reruns doPrint
            // from the start.
            mOnRequestPrintListener.requestPaper(this);
        } else {
            if (DO_PRINT) {
                // This goes to the base completion directly, not to this class's override, so a
                // printing error cannot trigger another print.
                super.tradeCompleteProcess("00");
            } else {
                // Before printing has begun, errors go to the base handler unchanged.
                super.proError(errId, errorInfo);
            }
        }
    }

    /**
     * 放空白单完成
     */
    @Override
    public void onPutPaperComplete() {
        // Restarts printing from scratch: the flag is set again, the listener is notified again,
        // and every receipt line is rebuilt.
        doPrint();
    }

    private void doPrint() {
        // Print support is read from the stored device info in shared preferences, not from the
        // reader object.
        if (AipSharedPreferences
                .getInstance(getContext()).getMPosDeviceInfo().getCapability()
                .isSupportPrint()) {
            DO_PRINT = true;
            // The listener is told before the lines are built and sent.
            mOnRequestPrintListener.requestPrint();
            ArrayList<MPosAIPPrintLine> printData = new ArrayList<MPosAIPPrintLine>();
            setPrintContent(printData, PAGE);
            // Passes the page count kept in preferences, the built lines and PRINT_TIMEOUT. The
            // reader's error callback routes to proError, and its success callback routes to
            // onPrint.
            aipReader.print(
                    AipSharedPreferences.getInstance(context)
                            .getPageCount(), printData,
                    PRINT_TIMEOUT, new PrintListener() {

                        @Override
                        public void onError(int errCode, String errDesc) {
                            proError(errCode, errDesc);
                        }

                        @Override
                        public void onPrintSucc() {
                            onPrint();
                        }
                    });
        } else {
            // Without a printer, the trade completes at once as approved.
            log("不支持打印");
            onPrint();
        }
    }

    /**
     * Completes through super.tradeCompleteProcess rather than this class's override. Going
     * through the override would hit the "00" branch again, call doPrint and print a second
     * receipt.
     */
    public void onPrint(){
        super.tradeCompleteProcess("00");
    }
    /**
     * 打印数据编写
     * */
    private void setPrintContent(ArrayList<MPosAIPPrintLine> printData, int page) {
        // The stub labels use page bytes 1 and 2 directly, while every later line uses the page
        // argument.
        MPosAIPPrintTextLine marchantT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)1, "商户存根");
        printData.add(marchantT);
        MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)2, "持卡人存根");
        printData.add(consumerT);
        MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(AlignPosition.MID, Font.NORMAL, (byte)page, "logo1");
        printData.add(logo);
        MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "商户名称(MERCHANT NAME):");
        printData.add(merchantNameT);
        //商户名称
        if(recvTradeData.getMerchant_name()!=null){
            int length = recvTradeData.getMerchant_name().length();
            String merchantNameL ;
            String merchantNameF ;
            // Names longer than 12 characters are split once. For example, a 20-character name
            // prints its first 12 characters, then the remaining 8 on a second line. The tail is
            // not split further, whatever its length.
            if(length>12){
                merchantNameL = recvTradeData.getMerchant_name().substring(0,12);
                merchantNameF = recvTradeData.getMerchant_name().substring(12,length);
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, merchantNameL);
                printData.add(merchantNameVL);
                MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, merchantNameF);
                printData.add(merchantNameVR);
            } else{
                merchantNameL = recvTradeData.getMerchant_name();
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, merchantNameL);
                printData.add(merchantNameVL);
            }
        }
        MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "商户编码(MERCHANT NO):");
        printData.add(merchantNoT);
        //商户编码
        MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, recvTradeData.getMerchant_id());
        printData.add(merchantNoV);
        MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
        printData.add(terminalT);
        //终端编码+操作号
        MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, recvTradeData.getTerminal_id()+"     "+"0001");
        printData.add(terminalV);
        MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "卡号(CARD NO):");
        printData.add(cardnoT);
        //卡号
        MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, CommUtil.formatCard(recvTradeData.getPan()));
        printData.add(cardnoV);
        MPosAIPPrintTextLine bankT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "发卡机构(ISSUER):        收单机构(ACQUIRE):");
        printData.add(bankT);
        //发卡机构+收单机构
        MPosAIPPrintTextLine bankV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, recvTradeData.getBank_name()+"     "+recvTradeData.getAcq_bank_id());
        printData.add(bankV);
        MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "交易类别(TRANS TYPE):");
        printData.add(transTypeT);
        //交易类别
        MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, recvTradeData.getTrans_name());
        printData.add(transTypeV);
        MPosAIPPrintTextLine dateT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "日期/时间(DATE/TIME):");
        printData.add(dateT);
        //日期时间
        try {
            // The host date is parsed as yyyyMMdd and the host time as HHmmss, and both print as
            // "yyyy/MM/dd HH:mm:ss". If either fails to parse, the value line is skipped and the
            // label stays.
            MPosAIPPrintTextLine dateV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, DateUtil.formatDate(DateUtil.convertStringToDate(recvTradeData.getHost_date(),  "yyyyMMdd"),"yyyy/MM/dd")+" "+DateUtil.formatDate(DateUtil.convertStringToDate(recvTradeData.getHost_time(),  "HHmmss"),"HH:mm:ss"));
            printData.add(dateV);
        } catch (ParseException e) {
            log("日期转换错误");
            e.printStackTrace();
        }
        MPosAIPPrintTextLine expT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "有效期(EXP DATE):");
        printData.add(expT);
        //有效期
        String expData = recvTradeData.getExpire_date();
        // An expiry of four characters or more prints as the first two, a slash, then the next two,
        // e.g. "2512" as "25/12"; a missing or shorter one prints as blank.
        MPosAIPPrintTextLine expV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, expData == null || expData.length() < 4 ? "" : expData.substring(0,2)+"/"+expData.substring(2,4));
        printData.add(expV);
        MPosAIPPrintTextLine batchT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "批次号(BATCH NO):        凭证号(VOUCHER NO):");
        printData.add(batchT);
        //批次号+凭证号
        MPosAIPPrintTextLine batchV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, StringUtil.intForString(sendTradeData.getlBatchNo(),6)+"       "+StringUtil.intForString(sendTradeData.getTrace(), 6));
        printData.add(batchV);
        MPosAIPPrintTextLine referT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "参考号(REFER NO):");
        printData.add(referT);
        //参考号
        MPosAIPPrintTextLine referV = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.ZOME2X2, (byte)page, recvTradeData.getRetriRefNum());
        printData.add(referV);
        MPosAIPPrintTextLine amountT = new MPosAIPPrintTextLine(AlignPosition.LEFT, Font.NORMAL, (byte)page, "金额(AMOUNT):");
        printData.add(amountT);
        //金额
        MPosAIPPrintTextLine amountV = new MPosAIPPrintTextLine(AlignPosition.MID, Font.ZOME2X2, (byte)page, "RMB "+CommUtil.recoverAmount(recvTradeData.getAmount()));
        printData.add(amountV);
        MPosAIPPrintTextLine signT = new MPosAIPPrintTextLine(AlignPosition.MID, Font.NORMAL, (byte)page, "持卡人签名(CARDHOLDER SIGNATURE)");
        printData.add(signT);
        //签名
        if (getSignJbgImage().length==0) {
            MPosAIPPrintTextLine blank = new MPosAIPPrintTextLine(AlignPosition.LEFT,Font.NORMAL,(byte)page,"                ");
            printData.add(blank);
            printData.add(blank);
        } else {
            MPosAIPPrintElecSignCache signV = new MPosAIPPrintElecSignCache(AlignPosition.MID,(byte)page,getSignJbgImage());
            printData.add(signV);
        }
        //交易码
        MPosAIPPrintTextLine tranCodeV = new MPosAIPPrintTextLine(AlignPosition.RIGHT, Font.NORMAL, (byte)page, transCode.toUpperCase());
        printData.add(tranCodeV);
        MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(AlignPosition.MID, Font.NORMAL, (byte)page, "本人确认以上交易，同意将其记入本卡账户");
        printData.add(sureV);
        MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(AlignPosition.MID, Font.NORMAL, (byte)page, "I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
        printData.add(sureEngV);
        MPosAIPPrintTextLine sureEngV1 = new MPosAIPPrintTextLine(AlignPosition.MID, Font.NORMAL, (byte)page, "GOODS SERVICES");
        printData.add(sureEngV1);
    }

}
