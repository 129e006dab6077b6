/*
 * Runs one card payment on an external card reader, from device authentication through the card
 * read, the server exchange or offline approval, and receipt printing, and then hands a
 * TradeResult to the base class. start sends the position request, onSendPositionResult starts the
 * base flow, and onGetDateTime chooses which card types to wait for. Swipe and IC chip trades go
 * to the server through connectServer and, for chip, emvComplete. A contactless offline approval
 * instead reads the newest record from the reader and uploads it through QpbocTcUpload, or keeps
 * it for later when there is no network. Successful results are printed first and reach
 * BaseTrade.tradeCompleteProcess only through onPrint or proError; sendTradeData, tradeType,
 * offlineDataCount and DO_PRINT are the state these steps share.
 */
package com.norvedex.trade;

import static com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.AlignPosition.LEFT;
import static com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.AlignPosition.MID;
import static com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.AlignPosition.RIGHT;
import static com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.Font.NORMAL;
import static com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine.Font.ZOME2X2;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.core.model.QpbocTradeCount;
import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeResult;
import com.norvedex.membership.dao.MemberShip;
import com.norvedex.utils.CommUtil;
import com.norvedex.utils.DateUtil;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVCompleteResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPBOCOnlineData;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintElecSignCache;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQpbocReadFlowResult;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Acts as the QpbocTcUpload listener, so the upload started in onPbocStartTrade reports back
 * through onQpbocTcUploadSuccess or onQpbocTcUploadFailed on this same object.
 */
public class TaxiPayTrade extends BaseTrade implements QpbocTcUpload.QpbocTcUploadListener {

    /**
     * After packTCUploadData runs, this refers to the same object as sendTradeData, not to a copy.
     */
    private JsonTradeData tcUploadData;
    /**
     * Reader record count taken from getOfflineFlowNum. It is also the number of the record read
     * and later deleted, and one less than it becomes the local count after a successful upload.
     */
    private int offlineDataCount = 0;
    private AIPReaderInterface aipReader;

    public TaxiPayTrade(String IP, int port, String certPath, String password, int timeOut, AIPDeviceInfo deviceInfo,
            Context context, Handler mHandler) {
        super(IP, port, certPath, password, timeOut, deviceInfo, context, mHandler);
        // The reader is picked by device name. Every reader call in this class (EMV completion,
        // offline records, printing) goes through this instance.
        aipReader = AIPReaderFactoryManager.getFactory(deviceInfo.getName()).getAIPReaderInstance();
    }

    public void setDiscount(String disCount) {
        // The discount is formatted by formatAmount into addi_amount, and the offline path later
        // passes it to QpbocTcUpload.
        sendTradeData.setAddi_amount(CommUtil.formatAmount(disCount));
    }
    
    public void setBusinessCode(String businessCode) {
        sendTradeData.setBusiness_code(businessCode);
    }

    @Override
    public void onGetDateTime(String dateTime) {
        if (mOnTradeProgressListener != null)
            mOnTradeProgressListener.onTradeProgress("获取POS时间成功");

        // The reader's time string is split by position: the first eight characters become
        // pos_date and the rest pos_time. A string shorter than eight characters throws
        // StringIndexOutOfBoundsException.
        sendTradeData.setPos_date(dateTime.substring(0, 8));
        sendTradeData.setPos_time(dateTime.substring(8));

        // 小额且设备支持非接时允许挥卡
        AIPReaderListeners.WaitCardType waitCardType = AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD;
        // This is a string comparison, so the limit holds only when the amount is stored as 12
        // zero-padded digits like the literal. Contactless is added only if the stored device
        // capability also reports RF card support.
        if (sendTradeData.getAmount().compareTo("000000100000") <= 0
                && AipSharedPreferences.getInstance(getContext()).getMPosDeviceInfo().getCapability()
                        .isSupportRFCard()) {
            waitCardType = AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD;
        }
        waitingCard(waitCardType);
    }

    @Override
    protected void emvComplete() {
        Log.d(TAG, "emvComplete");
        // Empty EMV data from the server means there is nothing to return to the card, so the chip
        // flow is stopped instead of completed.
        String data = recvTradeData.getEMVData();
        if (TextUtils.isEmpty(data)) {
            emvStop();
            return;
        }
        // If hex or TLV parsing throws, the error is logged and the reader still gets whatever
        // fields were set before the throw.
        MPosAIPPBOCOnlineData onlineData = new MPosAIPPBOCOnlineData();
        try {
            byte[] bytes = StringUtil.hexStringToBytes(data);
            Hashtable<String, BERTLV> tlvs = TlvUtils.parseTLV(bytes);

            // These are the standard EMV tags: 91 carries issuer authentication data, and 71 and
            // 72 carry issuer scripts. Each is set only when the server response contains it.
            BERTLV t = tlvs.get("91");
            if (t != null) {
                log("has 91 tag");
                byte[] issuerAuth = t.getValueBytes();
                onlineData.setIssuerAuthentication(issuerAuth);
            }

            String returnCode = recvTradeData.getReturn_code();
            // Only a server code of "00" goes to the card as the authorization response. Any other
            // code, including null, is sent as "01".
            if ("00".equals(returnCode)) {
                onlineData.setAuthorizationRespCode(returnCode.getBytes());
            } else {
                onlineData.setAuthorizationRespCode("01".getBytes());
            }

            BERTLV t1 = tlvs.get("71");
            if (t1 != null) {
                log("has 71 tag");
                onlineData.setScript71(t1.getValueBytes());
            }

            BERTLV t2 = tlvs.get("72");
            if (t2 != null) {
                log("has 72 tag");
                onlineData.setScript72(t2.getValueBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "服务器响应数据解析错误", e);
        }

        // The reader's completion result goes to onEMVComplete in the base class. Errors go to
        // proError, which also handles paper-out and the print state.
        aipReader.EMVComplete(onlineData, new AIPReaderListeners.EMVCompleteListener() {

            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onEMVCompleteSucc(MPosAIPEMVCompleteResult result) {
                onEMVComplete(result);
            }
        });
    }

    @Override
    public void start() {
        // 设备认证
        sendPosition("02");

        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("设备认证中");
        }
    }

    @Override
    public void onSendPositionResult(MemberShip.RequestResult result) {
        // The result is not checked, so the reader flow starts whatever the authentication outcome
        // was.
        super.start();
    }

    @Override
    protected void onInputMagneticCardPin() {
        // Both a swiped card after PIN entry and a chip card after EMV continue use the same
        // server connection path.
        mOnRequestCommListener.requestCommunication();
        connectServer();
    }

    @Override
    protected void onEMVContinueTradeCompleted() {
        mOnRequestCommListener.requestCommunication();
        connectServer();
    }

    @Override
    public void onPbocStartTrade(AIPReaderListeners.QpbocStartTradeResult qpbocStartTradeResult) {
        // A new result object for each contactless start keeps codes and descriptions from an
        // earlier trade out of this one.
        tradeResult = new TradeResult();
        if (qpbocStartTradeResult == AIPReaderListeners.QpbocStartTradeResult.OFFLINE_APPROVE) {
            // Offline approval reads the count first and then fetches the record with that number.
            // For example, a count of 3 reads record 3 and stores 3 in offlineDataCount for the
            // later delete.
            aipReader.getOfflineFlowNum(new AIPReaderListeners.GetOfflineFlowNumListener() {
                @Override
                public void onError(int errCode, String errDesc) {
                    proError(errCode, errDesc);
                }

                @Override
                public void onGetOfflineFlowNumSucc(int size) {
                    offlineDataCount = size;
                    Log.e(TAG, "读取终端流水总数" + size);
                    aipReader.readAOfflineFlow(size, new AIPReaderListeners.ReadAOfflineFlowListener() {

                        @Override
                        public void onError(int errCode, String errDesc) {
                            proError(errCode, errDesc);
                        }

                        @Override
                        public void onReadAOfflineFlowSucc(MPosAIPQpbocReadFlowResult mPosAIPQpbocFlowResult) {
                            // Connectivity is checked only once the record has been read, and it
                            // decides between uploading now and keeping the record for later.
                            boolean connectState = CommUtil.isConnectionState(getContext());
                            // packTCUploadData overwrites pan and amount in sendTradeData with the
                            // record's values, so the upload, the result and the receipt all use
                            // the card record.
                            tcUploadData = packTCUploadData(mPosAIPQpbocFlowResult);
                            // Switching the trade type sends tradeCompleteProcess and doPrint down
                            // their offline-upload branches.
                            setTradeType(AipGlobalParams.EMV_OFFLINE_UPLOAD);
                            //交易成功，联网处理，未联网，写入mpos无流水，本地app有流水。等待后台联网
                            if (connectState) {
                                //已联网
                                sslSocketOperator.setSocketOperatorListener(TaxiPayTrade.this);
                                // The upload gets the raw flow data and the card number, which are
                                // already the record's, and reports to the two listener methods
                                // below.
                                QpbocTcUpload tcUpload = new QpbocTcUpload(aipReader, sslSocketOperator, tcUploadData,
                                        sendTradeData.getPan(), mPosAIPQpbocFlowResult.getFlowData(), TaxiPayTrade.this);
                                tcUpload.setTradeAmount(sendTradeData.getAmount());
                                tcUpload.setOnTradeProgressListener(mOnTradeProgressListener);
                                tcUpload.setDbHelper(getHelper());
                                tcUpload.setMember_no(sendTradeData.getMember_no());
                                tcUpload.setDiscount(sendTradeData.getAddi_amount());
                                tcUpload.start();
                            } else {
                                // Without a network the in-progress flag is cleared and the local
                                // count goes up by one. The text passed to tradeCompleteProcess is
                                // replaced by "00" there, because tradeType is the offline-upload
                                // type.
                                AipGlobalParams.isTradeProcess = false;
                                try {
                                    getHelper().addOrCutOneQqbpocFlow(true);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                //直接返回交易成功状态，进行签名打印
                                tradeCompleteProcess("交易成功");
                            }
                        }
                    });
                }
            });
        } else if (qpbocStartTradeResult == AIPReaderListeners.QpbocStartTradeResult.OFFLINE_REFUSE) {
            // Each non-approved outcome clears the in-progress flag even when no finish listener
            // is set. Codes 01 to 04 are local to this class, the result type is NONE, and nothing
            // is printed.
            AipGlobalParams.isTradeProcess = false;
            if (mOnTradeFinishListener != null) {
                tradeResult.setServerReturnCode("01");
                tradeResult.setFailedDescription("脱机拒绝");
                tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
                mOnTradeFinishListener.onTradeResult(tradeResult);
            }
        } else if (qpbocStartTradeResult == AIPReaderListeners.QpbocStartTradeResult.TURN_ONLINE) {
            AipGlobalParams.isTradeProcess = false;
            if (mOnTradeFinishListener != null) {
                tradeResult.setServerReturnCode("02");
                tradeResult.setFailedDescription("请转接触式联机交易");
                tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
                mOnTradeFinishListener.onTradeResult(tradeResult);
            }
        } else if (qpbocStartTradeResult == AIPReaderListeners.QpbocStartTradeResult.OFFLINE_FLOW_FULL) {
            AipGlobalParams.isTradeProcess = false;
            if (mOnTradeFinishListener != null) {
                tradeResult.setServerReturnCode("03");
                tradeResult.setFailedDescription("脱机流水满，请先结算");
                tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
                mOnTradeFinishListener.onTradeResult(tradeResult);
            }
        } else if (qpbocStartTradeResult == AIPReaderListeners.QpbocStartTradeResult.QPBOC_TRADE_FAILED) {
            AipGlobalParams.isTradeProcess = false;
            if (mOnTradeFinishListener != null) {
                tradeResult.setServerReturnCode("04");
                tradeResult.setFailedDescription("交易失败");
                tradeResult.setResultType(TradeResult.RESULTTYPE_NONE);
                mOnTradeFinishListener.onTradeResult(tradeResult);
            }
        }
    }

    @Override
    public void onQpbocTcUploadSuccess(String return_code) {
        // Only "00" counts as accepted by the server.
        if ("00".equals(return_code)) {
            log("TC/脚本上送成功,删除终端流水数据");
            // Deletion of the uploaded reader record (number offlineDataCount, the one read) runs
            // asynchronously. The local count below is written without waiting for it, so a failed
            // delete leaves the two counts differing.
            aipReader.deleteAOfflineFlow(offlineDataCount, new AIPReaderListeners.DeleteAOfflineFlowListener() {
                @Override
                public void onError(int errCode, String errDesc) {
                    proError(errCode, errDesc);
                }

                @Override
                public void onDeleteAOfflineFlowSucc() {
                }
            });
            //同步流水总数到本地app数据库
            QpbocTradeCount model = new QpbocTradeCount();
            // For example, with 5 records on the reader, deleting record 5 leaves a local count of
            // 4.
            model.setCount(offlineDataCount - 1);
            try {
                // A false return is silent and an SQLException is only printed. The trade
                // completes either way.
                if (getHelper().verifyQpbocFlowCount(model)) {
                    Log.e(TAG, "同步流水总数到本地数据库成功。");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // The record stays on the reader: counted and completed like a failed upload.
            onQpbocTcUploadFailed(return_code);
            return;
        }
        tradeCompleteProcess("00");
    }

    @Override
    public void onQpbocTcUploadFailed(String msg) {
        // The record stays on the reader, so the local count goes up by one. The trade still
        // completes as "00", because the offline-upload branch of tradeCompleteProcess reports
        // success.
        log("TC/脚本上送失败:= " + msg + "本地app流水数+1");
        //同步流水总数到本地app数据库
        try {
            getHelper().addOrCutOneQqbpocFlow(true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        tradeCompleteProcess("00");
    }

    /**
     * Builds nothing new: tcTrade is sendTradeData itself, so the transaction name, a fixed
     * business code, the card serial, pan and amount are overwritten for the rest of the trade.
     * The PSAM number comes from the hardware serial in the stored device info.
     */
    public JsonTradeData packTCUploadData(MPosAIPQpbocReadFlowResult result) {
        MPosAIPDeviceInfo sendMPosDeviceInfo = AipSharedPreferences.getInstance(context).getMPosDeviceInfo();
        JsonTradeData tcTrade = sendTradeData;
        tcTrade.setTrans_name("qpboc TC/SC上送");
        tcTrade.setBusiness_code("0000000001");
        tcTrade.setEMVCardNo(result.getPanSerial());
        tcTrade.setPan(result.getPan());
        tcTrade.setAmount(result.getAmount());
        tcTrade.setPsam_no(sendMPosDeviceInfo.getHardwareSN());
        return tcTrade;
    }

    @Override
    protected void tradeCompleteProcess(String serverReturnCode) {
        // Two branches: the offline upload reads from sendTradeData, and every other trade reads
        // the server reply in recvTradeData and looks up a description through ServerCode.
        tradeResult = new TradeResult();
        tradeResult.setTransactionType(tradeType);
        tradeResult.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
        tradeResult.setServerReturnCode(serverReturnCode);
        tradeResult.setTraceNumber(sendTradeData.getTrace());

        // The serverReturnCode argument is overridden here with "00". For example, the "交易成功" text
        // passed from the no-network path ends up as code "00".
        if (tradeType == AipGlobalParams.EMV_OFFLINE_UPLOAD) {
            tradeResult.setAmount(sendTradeData.getAmount());
            tradeResult.setPayPan(sendTradeData.getPan());
            tradeResult.setServerReturnCode("00");
            tradeResult.setResultDescription("00交易成功");
            tradeResult.setFailedDescription("");
            // Base completion is not called here. It runs after printing, through onPrint or
            // proError.
            doPrint();
        } else {
            serverCode = new ServerCode();
            String resDes = serverCode.getCodeDesc(serverReturnCode);

            tradeResult.setAmount(recvTradeData.getAmount());
            tradeResult.setPayPan(recvTradeData.getPan());
            // 交易成功
            if (serverReturnCode.equalsIgnoreCase("00")) {
                tradeResult.setTradedate(recvTradeData.getHost_date());
                tradeResult.setTradetime(recvTradeData.getHost_time());
                tradeResult.setTerminal_id(recvTradeData.getTerminal_id());
                tradeResult.setMerchant_id(recvTradeData.getMerchant_id());
                tradeResult.setRetriRefNumber(recvTradeData.getRetriRefNum());
                tradeResult.setPosSN(AipGlobalParams.POSSN);
                tradeResult.setBank_id(recvTradeData.getBank_id());
                tradeResult.setBank_name(recvTradeData.getBank_name());
                tradeResult.setExpire_date(recvTradeData.getExpire_date());
                // Batch number and old trace are turned into strings by concatenating them with
                // "".
                tradeResult.setlBathch_no(recvTradeData.getlBatchNo() + "");
                tradeResult.setOld_trace(recvTradeData.getOld_trace() + "");
                tradeResult.setMerchant_name(recvTradeData.getMerchant_name());
                tradeResult.setTrace(recvTradeData.getTrace() + "");
                tradeResult.setAuthNumber("");
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription(resDes);
                tradeResult.setFailedDescription(null);
                doPrint();
            } else {
                // Code "96", or a code containing the card-refused text, marks the trade for
                // voiding and uses the raw code as the description. Any other failure uses the
                // ServerCode description.
                if (serverReturnCode.equalsIgnoreCase("96") || serverReturnCode.indexOf("卡片拒绝") != -1) {
                    tradeResult.setNeedVoid(true);
                    tradeResult.setResultDescription(serverReturnCode);
                } else {
                    tradeResult.setNeedVoid(false);
                    tradeResult.setResultDescription(resDes);
                }
                tradeResult.setFailedDescription(null);

                // Failed trades skip printing and go straight to base completion.
                super.tradeCompleteProcess(serverReturnCode);
            }
        }
    }

    @Override
    protected void tradeFailedProcess(String errorInfo) {
        // The first failure during an IC card trade only stores the error and stops EMV, and
        // builds no result. A later call with tradeException already set, or a failure on any
        // other card type, builds the error result and delegates.
        if (!tradeException && cardType == AIPReaderListeners.CardType.IC_CARD) {
            tradeException = true;
            this.errorInfo = errorInfo;
            emvStop();
        } else {
            tradeResult = new TradeResult();
            tradeResult.setTransactionType(tradeType);
            tradeResult.setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
            tradeResult.setServerReturnCode(null);
            tradeResult.setResultDescription("交易失败");
            tradeResult.setFailedDescription(errorInfo);
            tradeResult.setTraceNumber(sendTradeData.getTrace());
            tradeResult.setNeedVoid(false);

            super.tradeFailedProcess(errorInfo);
        }

    }

    /**
     * Set in doPrint, and nothing in this class clears it. After printing has started, every
     * reader error except paper-out finishes the trade as "00".
     */
    private boolean DO_PRINT = false;

    @Override
    public void proError(int errCode, String errDesc) {
        // toHexString gives lowercase digits, so the test ignores case. For example, errCode
        // 0x8E31 becomes "8e31" and matches.
        String code = Integer.toHexString(errCode);
        if ("8E31".equalsIgnoreCase(code)) {
            //缺纸
            mOnRequestPrintListener.requestPaper(this);
        } else if (DO_PRINT) {
            // Once printing has begun, errors skip base error handling and complete the trade with
            // "00".
            super.tradeCompleteProcess("00");
        } else {
            super.proError(errCode, errDesc);
        }
    }

    @Override
    public void onPutPaperComplete() {
        doPrint();
    }

    /**
     * Every line uses this page value except the two stub headers, which carry 0x01 and 0x02.
     */
    private static final int PAGE = 0;

    private void doPrint() {
        // Without printer capability the receipt is skipped and onPrint completes the trade at
        // once.
        if (AipSharedPreferences.getInstance(getContext()).getMPosDeviceInfo().getCapability().isSupportPrint()) {
            // The flag is set before printing so that an error from the print callback takes the
            // completion route in proError.
            DO_PRINT = true;
            mOnRequestPrintListener.requestPrint();

            ArrayList<MPosAIPPrintLine> printData = new ArrayList<MPosAIPPrintLine>();
            if (tradeType == AipGlobalParams.EMV_OFFLINE_UPLOAD) {
                qpbocSetPrintContent(printData, PAGE);
            } else {
                setPrintContent(printData, PAGE);
            }
            // The number of pages comes from preferences and is passed to the reader together with
            // the lines and PRINT_TIMEOUT.
            int pageCount = AipSharedPreferences.getInstance(context).getPageCount();
            aipReader.print(pageCount, printData, PRINT_TIMEOUT, new AIPReaderListeners.PrintListener() {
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
            log("不支持打印");
            onPrint();
        }
    }

    /**
     * Passes "00" to base completion whatever the server returned. In this class it is reached
     * from doPrint and its print callback.
     */
    public void onPrint() {
        super.tradeCompleteProcess("00");
    }

    /**
     * Passed unchanged to aipReader.print as its timeout argument.
     */
    private static final int PRINT_TIMEOUT = 60000;

    /**
     * The offline receipt takes its values from preferences and from sendTradeData, which already
     * holds the record's pan. It prints a fixed transaction type and operator "0001", and has no
     * date, amount, batch or signature lines.
     */
    private void qpbocSetPrintContent(ArrayList<MPosAIPPrintLine> printData, int page) {
        MPosAIPPrintTextLine merchantT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) 0x01, "商户存根");
        printData.add(merchantT);

        MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) 0x02, "持卡人存根");
        printData.add(consumerT);

        MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "logo1");
        printData.add(logo);

        MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "商户名称(MERCHANT NAME):");
        printData.add(merchantNameT);
        String merchantName = AipSharedPreferences.getInstance(getContext()).getMerchantName();
        // Names longer than 12 characters split into two lines. For example, a 20-character name
        // prints as 12 and then 8 characters, while 12 or fewer print on one line. A null name
        // prints only the title.
        if (merchantName != null) {
            int length = merchantName.length();
            if (length > 12) {
                String merchantNameL = merchantName.substring(0, 12);
                String merchantNameF = merchantName.substring(12, length);
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                        merchantNameL);
                printData.add(merchantNameVL);
                MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                        merchantNameF);
                printData.add(merchantNameVR);
            } else {
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, merchantName);
                printData.add(merchantNameVL);
            }
        }
        MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "商户编码(MERCHANT NO):");
        printData.add(merchantNoT);
        // Merchant and terminal values come from stored preferences, not from recvTradeData.
        MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, AipSharedPreferences
                .getInstance(getContext()).getMerchantId());
        printData.add(merchantNoV);

        MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
        printData.add(terminalT);

        MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, AipSharedPreferences
                .getInstance(getContext()).getTerminalId() + "     " + "0001");
        printData.add(terminalV);

        MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "卡号(CARD NO):");
        printData.add(cardnoT);
        MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                CommUtil.formatCard(sendTradeData.getPan()));
        printData.add(cardnoV);

        MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "交易类别(TRANS TYPE):");
        printData.add(transTypeT);
        MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, "消费");
        printData.add(transTypeV);

        MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "本人确认以上交易，同意将其记入本卡账户");
        printData.add(sureV);
        MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
        printData.add(sureEngV);
        MPosAIPPrintTextLine sureEngV1 = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "GOODS SERVICES");
        printData.add(sureEngV1);
    }

    /**
     * Builds the online receipt mostly from recvTradeData. Batch number and trace come from
     * sendTradeData, and the trailing code line uses transCode.
     */
    private void setPrintContent(ArrayList<MPosAIPPrintLine> printData, int page) {
        MPosAIPPrintTextLine merchantT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) 0x01, "商户存根");
        printData.add(merchantT);

        MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) 0x02, "持卡人存根");
        printData.add(consumerT);

        MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "logo1");
        printData.add(logo);

        MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "商户名称(MERCHANT NAME):");
        printData.add(merchantNameT);
        // Uses the same 12-character split as the offline receipt, here on the merchant name from
        // the server reply.
        if (recvTradeData.getMerchant_name() != null) {
            int length = recvTradeData.getMerchant_name().length();
            if (length > 12) {
                String merchantNameL = recvTradeData.getMerchant_name().substring(0, 12);
                String merchantNameF = recvTradeData.getMerchant_name().substring(12, length);
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                        merchantNameL);
                printData.add(merchantNameVL);
                MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                        merchantNameF);
                printData.add(merchantNameVR);
            } else {
                String merchantNameL = recvTradeData.getMerchant_name();
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                        merchantNameL);
                printData.add(merchantNameVL);
            }
        }
        MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "商户编码(MERCHANT NO):");
        printData.add(merchantNoT);
        MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                recvTradeData.getMerchant_id());
        printData.add(merchantNoV);

        MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
        printData.add(terminalT);

        MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, recvTradeData
                .getTerminal_id()
                + "     " + "0001");
        printData.add(terminalV);

        MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "卡号(CARD NO):");
        printData.add(cardnoT);
        MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                CommUtil.formatCard(recvTradeData.getPan()));
        printData.add(cardnoV);

        MPosAIPPrintTextLine bankT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "发卡机构(ISSUER):        收单机构(ACQUIRE):");
        printData.add(bankT);
        // Issuer bank name and acquirer id share one line, separated by five spaces.
        MPosAIPPrintTextLine bankV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, recvTradeData.getBank_name()
                + "     " + recvTradeData.getAcq_bank_id());
        printData.add(bankV);


        MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "交易类别(TRANS TYPE):");
        printData.add(transTypeT);
        MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                recvTradeData.getTrans_name());
        printData.add(transTypeV);

        MPosAIPPrintTextLine dateT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "日期/时间(DATE/TIME):");
        printData.add(dateT);
        try {
            // Host date and time are parsed as yyyyMMdd and HHmmss and reformatted. For example,
            // host time "093005" prints as "09:30:05". A ParseException drops only the value line,
            // and the title stays.
            MPosAIPPrintTextLine dateV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                    DateUtil.formatDate(
                            DateUtil.convertStringToDate(recvTradeData.getHost_date(), "yyyyMMdd"),
                            "yyyy/MM/dd") + " "
                            + DateUtil.formatDate(DateUtil.convertStringToDate(recvTradeData.getHost_time(), "HHmmss"),
                                    "HH:mm:ss"));
            printData.add(dateV);
        } catch (ParseException e) {
            log("日期转换错误");
            e.printStackTrace();
        }

        MPosAIPPrintTextLine expT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "有效期(EXP DATE):");
        printData.add(expT);
        // An expiry of 4 characters or more prints as "25/12" for "2512". Anything shorter, or
        // null, prints as blank.
        String expData = recvTradeData.getExpire_date();
        MPosAIPPrintTextLine expV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, expData == null || expData.length() < 4 ? "" : expData.substring(0,
                2) + "/" + expData.substring(2, 4));
        printData.add(expV);

        MPosAIPPrintTextLine batchT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "批次号(BATCH NO):        凭证号(VOUCHER NO):");
        printData.add(batchT);
        // Batch number and trace are each passed to intForString with a width of 6 and joined by
        // spaces.
        MPosAIPPrintTextLine batchV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page, com.norvedex.utils.StringUtil.intForString(
                sendTradeData.getlBatchNo(), 6) + "       " + com.norvedex.utils.StringUtil.intForString(sendTradeData.getTrace(), 6));
        printData.add(batchV);

        MPosAIPPrintTextLine referT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "参考号(REFER NO):");
        printData.add(referT);
        MPosAIPPrintTextLine referV = new MPosAIPPrintTextLine(LEFT, ZOME2X2, (byte) page,
                recvTradeData.getRetriRefNum());
        printData.add(referV);

        MPosAIPPrintTextLine amountT = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "金额(AMOUNT):");
        printData.add(amountT);
        // The amount goes through recoverAmount, is centred and is prefixed with "RMB ".
        MPosAIPPrintTextLine amountV = new MPosAIPPrintTextLine(MID, ZOME2X2, (byte) page, "RMB "
                + CommUtil.recoverAmount(recvTradeData.getAmount()));
        printData.add(amountV);


        MPosAIPPrintTextLine signT = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "持卡人签名(CARDHOLDER SIGNATURE)");
        printData.add(signT);

        // With no signature image, or an empty one, two blank lines are printed in its place.
        // Otherwise the image is added as a signature element.
        if (getSignJbgImage() == null || getSignJbgImage().length == 0) {
            MPosAIPPrintTextLine blank = new MPosAIPPrintTextLine(LEFT, NORMAL, (byte) page, "                ");
            printData.add(blank);
            printData.add(blank);
        } else {
            MPosAIPPrintElecSignCache signV = new MPosAIPPrintElecSignCache(MID, (byte) page, getSignJbgImage());
            printData.add(signV);
        }

        // toUpperCase throws NullPointerException if transCode is null, which would stop the
        // receipt from being built.
        MPosAIPPrintTextLine tranCodeV = new MPosAIPPrintTextLine(RIGHT, NORMAL, (byte) page, transCode.toUpperCase());
        printData.add(tranCodeV);
        MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "本人确认以上交易，同意将其记入本卡账户");
        printData.add(sureV);
        MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE");
        printData.add(sureEngV);
        MPosAIPPrintTextLine sureEngV1 = new MPosAIPPrintTextLine(MID, NORMAL, (byte) page, "GOODS SERVICES");
        printData.add(sureEngV1);
    }

}
