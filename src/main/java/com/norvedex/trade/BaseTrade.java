/*
 * Drives one card payment on an attached card reader as a chain of asynchronous reader callbacks,
 * where each success handler starts the next step. The steps run from opening the device through
 * device info, terminal time and waiting for a card. A chip card then goes through two DOL
 * configurations, EMV start, processing, optional PIN and continue. A swiped card goes through
 * PAN, encrypted tracks and PIN. Both card paths reach signature, receipt and connectServer; on
 * server success a chip card hands the response to the card, stops EMV and may upload script
 * results, while other cards finish at once. Every reader error passes through proError into
 * tradeFailedProcess, which clears the global in-progress flag, disconnects, notifies the finish
 * listener and drops the listeners. Separately, sendPosition requests a location fix and arms a
 * 10-second fallback that reports cell-tower data instead.
 */
package com.norvedex.trade;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeInfoForSign;
import com.norvedex.core.model.TradeResult;
import com.norvedex.membership.dao.MemberShip;
import com.norvedex.membership.model.PositionRequest;
import com.norvedex.utils.AIPMembershipEncryptUtil;
import com.norvedex.utils.APKUtil;
import com.norvedex.utils.ByteUtils;
import com.norvedex.utils.CommUtil;
import com.norvedex.utils.MposLibUtils;
import com.norvedex.utils.OrmliteDBHelper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.landicorp.android.mposcomm.bitmap.JBigUtil;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPCardHolderValidResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDOLType;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVCompleteResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVContinueTradeResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVProcessResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPGetPANParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPBOCOnlineData;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPQPBOCStartTradeParameter;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPSelectApplicationResult;
import com.landicorp.mpos.network.ISocketOperatorListener;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.InputStream;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements Runnable so the object itself can be posted to the handler as the location-timeout
 * task. sendTradeData, recvTradeData, sslSocketOperator, mOnTradeProgressListener, TAG, log,
 * connectServer and disconnectServer are not declared here and come from the superclass.
 */
public abstract class BaseTrade extends ReaderSocketBase implements TradeInterfaces.OnSignatureListener,
        TradeInterfaces.OnReceiptListener, MemberShip.SendPositionResultListener, EmvTcUpload.EmvTcUploadListener,
        TradeInterfaces.OnEnterTransferListener, AMapLocationListener, Runnable, TradeInterfaces.OnPutPaperListener {
    /**
     * Values for dolStep. CONFIG_ONLINE_DOL makes onConfigDol chain to the response DOL; any other
     * value makes it start the EMV trade.
     */
    protected static final int CONFIG_ONLINE_DOL = 1;
    protected static final int CONFIG_RESPONSE_DOL = 2;

    private final String DEBUG_TAG = "BaseTrade";

    /**
     * Connection settings handed to SSLSocketOperator in the constructor; doAutoVoid also reuses
     * password for the reversal trade's certificate.
     */
    protected String ip, certificate, password;
    protected int port, timeout;
    protected String member_no;
    /**
     * Holds the amount as given to setAmount. The reader steps read sendTradeData's copy instead,
     * which startTrade may replace with CommUtil.formatAmount's output, so the two values can
     * differ.
     */
    public String amount = null;
    protected AIPDeviceInfo deviceInfo;
    /**
     * Taken from the factory registered for deviceInfo's name; it stays null when the constructor
     * receives no device info.
     */
    private AIPReaderInterface aipReader;
    /**
     * Set by onWaitingCard. onInputPin and onReaderSocketSuccess branch on it to tell the chip
     * path from the others.
     */
    protected AIPReaderListeners.CardType cardType;
    /**
     * Raw DOL bytes from the continue-trade result, parsed in onEMVContinueTrade into the card
     * sequence number, track 2 and the EMV data sent to the server.
     */
    private byte[] dol;

    /**
     * Written just before each configDOL call, so that the shared onConfigDol callback can tell
     * which configuration has just succeeded.
     */
    protected int dolStep;
    /**
     * Set only in onEMVComplete. It stays null when emvComplete skipped the card's completion step
     * because the server returned no EMV data, and onEMVStop treats that null as a plain
     * completion.
     */
    protected MPosAIPEMVCompleteResult emvCompleteResult;

    // 银联EMV IC卡脚本结果信息域(组包后的二进制数据)
    protected byte[] emvTc;

    // 交易请求参数
    protected int tradeType;

    // 是否发生异常
    protected boolean tradeException;
    /**
     * Read only in onEMVStop's exception branch, where the presence of a send-failed or
     * receive-failed message decides whether a consume or void needs a reversal; it must be
     * non-null whenever tradeException is true.
     */
    protected String errorInfo;

    /**
     * Used for system services, preferences, the reader, location updates and the database helper.
     */
    protected Context context;

    // 读卡器错误结果：3表示无卡，2表示其他错误
    protected String result = "";

    // 交易主界面Handler
    private Handler handler;

    // 交易开始监听接口
    protected TradeInterfaces.OnTradeStartListener mOnTradeStartListener;
    // 交易完成监听接口
    protected TradeInterfaces.OnTradeFinishListener mOnTradeFinishListener;

    // 交易待签名信息
    protected TradeInfoForSign forSign;
    /**
     * The signature handler is asked only when the reader cannot capture an electronic signature.
     * The receipt handler is asked after each signature; its callback, onReceiptComplete, starts
     * the server exchange.
     */
    protected TradeInterfaces.SignatureHandler mOnRequestSignatureListener;
    protected TradeInterfaces.ReceiptHandler mOnRequestReceiptListener;
    protected TradeInterfaces.PrintHandler mOnRequestPrintListener;
    protected TradeInterfaces.CommunicationHandler mOnRequestCommListener;

    // 定位
    private LocationManagerProxy aMapLocManager = null;// 复用同一个LocationManagerProxy对象
    /**
     * The transaction type given to sendPosition, copied into whichever position request ends up
     * being sent.
     */
    private String positionTranstype;
    /**
     * Null until a location fix arrives; run() reads null as the sign that the 10-second timeout
     * came first.
     */
    private AMapLocation aMapLocation;

    /**
     * Passed unchanged to the finish listener by both tradeCompleteProcess and tradeFailedProcess;
     * apart from this null initializer nothing in this class assigns it, and onEMVStop's exception
     * branch builds its own result instead.
     */
    protected TradeResult tradeResult = null;
    // 服务端返回码
    protected ServerCode serverCode = null;

    /**
     * 构造方法
     */
    public BaseTrade(String ip, int port, String certificate, String password, int timeout, AIPDeviceInfo deviceInfo,
            Context ctx, Handler handler) {
        super();

        // Without device info no reader instance is created, so every step that calls aipReader
        // needs a constructor given non-null device info.
        if (deviceInfo != null) {
            this.aipReader = AIPReaderFactoryManager.getFactory(deviceInfo.getName()).getAIPReaderInstance();
        }
        this.ip = ip;
        this.port = port;
        this.certificate = certificate;
        this.password = password;
        this.timeout = timeout;
        this.handler = handler;
        this.deviceInfo = deviceInfo;

        this.context = ctx;

        // 设置服务器连接参数信息
        sslSocketOperator = new SSLSocketOperator(ip, port, certificate, password, timeout);
        // 设置服务器连接回调通知监听器
        sslSocketOperator.setSocketOperatorListener(this);

        // A fresh request object for each trade. It is created here so that setMember_no and
        // setAmount, which write through to it, work right after construction.
        sendTradeData = new JsonTradeData();

    }

    // 电子签名图像
    private byte[] signJbgImage;

    public byte[] getSignJbgImage() {
        return signJbgImage;
    }

    /**
     * Receives the printer form of the electronic signature from proSignatureData; the whole image
     * is also written to the error log as hex.
     */
    public void setSignJbgImage(byte[] signJbgImage) {
        Log.e(DEBUG_TAG, "signJBGImage:" + ByteUtils.byte2hex(signJbgImage));
        this.signJbgImage = signJbgImage;
    }

    /**
     * Must be set before start(): start copies it into trans_type, startEMVTrade maps it to the
     * EMV transaction byte, and onEMVStop uses it to decide on a reversal.
     */
    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getTradeType() {
        return this.tradeType;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * 设置会员号
     *
     * @param member_no
     */
    public void setMember_no(String member_no) {
        // Also copied into the TC upload in onEMVStop and into the reversal trade in doAutoVoid.
        this.member_no = member_no;
        sendTradeData.setMember_no(member_no);
    }

    /**
     * 设置金额
     *
     * @param amount
     */
    public void setAmount(String amount) {

        // Pads a single trailing decimal to two, so "12.0" becomes "12.00". Only a ".0" ending is
        // padded: "12.5" stays as is and strings of two characters or fewer are untouched. The
        // amount must be non-null because length() is called on it.
        if (amount.length() > 2 && amount.substring(amount.length() - 2, amount.length()).equals(".0")) {
            amount += "0";
        }

        // startTrade later checks this value: it must be numeric and shorter than 11 characters
        // before it is reformatted.
        this.amount = amount;
        sendTradeData.setAmount(amount);
    }

    /**
     * 获取当前位置信息
     */
    public String getLocation() {
        // Builds "L", a two-character operator code and three 8-character right-aligned fields:
        // cell id, area code and system id. For operator "46000", cell id 0x1A2B3C and area 4660,
        // the result is "L01" + "   11068" + "    4660" + eight spaces, 27 characters in all.
        String cellidSbStr = "";
        String lacSbStr = "";
        String sidSbStr = "";
        String locationStr = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getNetworkOperator returns the country code followed by the network code. A value
            // shorter than three characters makes the substring below throw, which sends the
            // method to the fallback in the catch block.
            String operator = mTelephonyManager.getNetworkOperator();
            Log.e(DEBUG_TAG, "operator=" + operator);
            /**
             * 获取移动国家码，和移动网络码的stting。0-3位是移动国家码，4-end为移动网络码
             * 中国移动国家码为460，中国联通为46001、46006，中国电信为46003、46005，中国铁通为46020
             */
            String mcc = operator.substring(0, 3);
            String mnc = operator.substring(3, operator.length());
            // 运营商编码 01：移动，02：联通，03：电信
            String operatorCode = "  ";

            StringBuilder cellidSb = new StringBuilder();
            StringBuilder lacSb = new StringBuilder();
            StringBuilder sidSb = new StringBuilder();

            // 判断是否为中国的国家码
            if (mcc.equalsIgnoreCase("460")) {
                if (mnc.equalsIgnoreCase("00") || mnc.equalsIgnoreCase("02") || mnc.equalsIgnoreCase("07")) {
                    // 中国移动
                    operatorCode = "01";
                } else if (mnc.equalsIgnoreCase("01") || mnc.equalsIgnoreCase("06")) {
                    // 中国联通
                    operatorCode = "02";
                } else if (mnc.equalsIgnoreCase("03") || mnc.equalsIgnoreCase("05")) {
                    // 中国电信
                    operatorCode = "03";
                } else if (mnc.equalsIgnoreCase("20")) {
                    // 中国铁通
                    operatorCode = "  ";
                }
            }
            // 判断是否是移动、联通（只有移动、联通才是GSM制式）
            if (operatorCode.equalsIgnoreCase("01") || operatorCode.equalsIgnoreCase("02")) {
                // Only codes 01 and 02 read a GSM location. Every other code, including the blank
                // default, takes the CDMA branch. If the actual cell location is of the other
                // kind, the cast throws and the method returns the fallback string.
                GsmCellLocation location = (GsmCellLocation) mTelephonyManager.getCellLocation();
                if (location != null) {
                    int cellId = location.getCid();
                    int lac = location.getLac();
                    Log.i(TAG, "geoLat" + lac + "geolnt:" + cellId);
                    /**
                     * CELLID 零头增加：不足8位，左侧补空格，共8位 小区10进制 例："2  "
                     */
                    String cellId2 = Integer.toHexString(cellId);
                    log("CELL ID " + cellId2);
                    int sizeofcellid = cellId2.length();
                    // Keeps only the low four hex digits of a longer cell id, which is the id
                    // modulo 65536, and parses them back to decimal: 0x1A2B3C becomes "1a2b3c",
                    // then "2b3c", then 11068.
                    if (sizeofcellid > 4) {
                        cellId2 = cellId2.substring(sizeofcellid - 4, sizeofcellid);
                        cellId = Integer.valueOf(cellId2, 16);
                    }
                    cellidSb.append(cellId);
                    /**
                     * 零头增加：不足8位，左侧补空格，共8位 区域10进制 例："35  "
                     */
                    lacSb.append(lac);
                } else {
                    // The empty appends leave the field blank, so format later pads it to eight
                    // spaces.
                    cellidSb.append("");
                    lacSb.append("");
                }
            } else {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation) mTelephonyManager.getCellLocation();
                if (cdmaLocation != null) {
                    /**
                     * CELLID 零头增加：不足8位，左侧补空格，共8位 小区10进制 例："2  "
                     */
                    int bid = cdmaLocation.getBaseStationId();

                    cdmaLocation.getBaseStationLatitude();
                    Log.i(TAG, "Latitude:" + cdmaLocation.getBaseStationLatitude());
                    Log.i(TAG, "Longitude:" + cdmaLocation.getBaseStationLongitude());
                    // CdmaCellLocation reports -1 for a value it does not know; such a value is
                    // left out, so the field becomes all spaces after formatting.
                    if (bid != -1) {
                        cellidSb.append(String.valueOf(bid));
                    }
                    /**
                     * 零头增加：不足8位，左侧补空格，共8位 区域10进制 例："35  "
                     */
                    int nid = cdmaLocation.getNetworkId();
                    if (nid != -1) {
                        lacSb.append(String.valueOf(nid));
                    }
                    /**
                     * SID零头增加：不足8位，左侧补空格，共8位
                     */
                    int sid = cdmaLocation.getSystemId();
                    if (sid != -1) {
                        sidSb.append(String.valueOf(sid));
                    }
                } else {
                    cellidSb.append("");
                    lacSb.append("");
                    sidSb.append("");
                }
            }
            // Each field is padded to eight characters. A value already eight or more characters
            // long is not trimmed, so the total length can exceed 27.
            format(cellidSb);
            format(lacSb);
            format(sidSb);
            cellidSbStr = cellidSb.toString();
            lacSbStr = lacSb.toString();
            sidSbStr = sidSb.toString();
            StringBuilder locationSb = new StringBuilder();
            locationSb.append("L").append(operatorCode).append(cellidSbStr).append(lacSbStr).append(sidSbStr);
            locationStr = locationSb.toString();
            Log.e(TAG, "LOC:" + locationStr);
        } catch (Exception e) {
            Log.e(TAG, "error to get loaction", e);
            // The fallback keeps the leading "L" followed only by spaces, so a caller still gets a
            // string that starts with the same marker.
            locationStr = "L                          ";
        }
        return locationStr;
    }

    /**
     * Inserts spaces at the front until the builder holds eight characters, so "4660" becomes four
     * spaces followed by "4660"; a negative count leaves it unchanged.
     */
    protected void format(StringBuilder sb) {
        int sizeofsb = 8 - sb.toString().length();
        for (int i = 0; i < sizeofsb; i++) {
            sb.insert(0, ' ');
        }
    }

    /**
     * 设置开始监听
     *
     * @param l
     */
    public void setTradeStartListener(TradeInterfaces.OnTradeStartListener l) {
        mOnTradeStartListener = l;
    }

    /**
     * 设置交易过程监听接口
     *
     * @param l
     */
    public void setTradeProgressListener(TradeInterfaces.OnTradeProgressListener l) {
        // The field is inherited. The same listener is handed to the TC upload, and doAutoVoid's
        // start callback reads it.
        mOnTradeProgressListener = l;
    }

    /**
     * 设置交易结束监听接口
     *
     * @param l
     */
    public void setTradeFinishListener(TradeInterfaces.OnTradeFinishListener l) {
        mOnTradeFinishListener = l;
    }

    /**
     * 设置请求签名回调接口
     *
     * @param l
     */
    public void setRequestSignatureListener(TradeInterfaces.SignatureHandler l) {
        mOnRequestSignatureListener = l;
    }

    /**
     * 设置请求小票回调接口
     *
     * @param l
     */
    public void setRequestReceiptListener(TradeInterfaces.ReceiptHandler l) {
        mOnRequestReceiptListener = l;
    }

    /**
     * 设置请求打印纸回调接口
     *
     * @param l
     */
    public void setRequestPaperListener(TradeInterfaces.PrintHandler l) {
        mOnRequestPrintListener = l;
    }

    /**
     * 设置请求通信信息回调接口
     *
     * @param l
     */
    public void setRequestCommListener(TradeInterfaces.CommunicationHandler l) {
        mOnRequestCommListener = l;
    }

    // ///////////////////////////////////////////////////////////////////////
    // -----------------SocketCommunicationListener Start-----------------//
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 服务器连接失败回调通知接口
     *
     * @param errDesc
     */
    @Override
    protected void onReaderSocketFailed(String errDesc) {
        // Any socket failure takes the generic failure path. The finish listener then receives
        // tradeResult rather than a result built from errDesc.
        tradeFailedProcess(errDesc);
    }

    /**
     * 服务器连接成功回调通知接口
     */
    @Override
    protected void onReaderSocketSuccess() {
        // A chip card must first pass the server's response back to the card through emvComplete.
        // Swiped and contactless cards go straight to onTradeComplete.
        if (cardType == AIPReaderListeners.CardType.IC_CARD) {
            // 发送数据到服务器验证，EMVData
            emvComplete();
        } else {
            onTradeComplete();
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // -----------------SocketCommunicationListener End-------------------//
    // ///////////////////////////////////////////////////////////////////////

    /**
     * 启动POS交易流程控制
     */
    public void start() {
        // Logs the object's identity, paired with the log in finalize, so the lifetime of each
        // trade object can be traced.
        Log.d("Memory", "start trade " + TAG + " " + this);
        if (null != mOnTradeStartListener) {
            mOnTradeStartListener.onTradeStart();
        }
        // Global flag shared with other code. tradeCompleteProcess, tradeFailedProcess and
        // clearListeners each reset it to false.
        AipGlobalParams.isTradeProcess = true;
        sendTradeData.setTrans_type(tradeType);
        // Origin fields are copied only when a global call-in parameter exists; otherwise
        // sendTradeData keeps its defaults.
        if (AipGlobalParams.callInParameter != null) {
            sendTradeData.setTradeOrin(AipGlobalParams.callInParameter.getTradeOrin());
            sendTradeData.setTradeOrinKey(AipGlobalParams.callInParameter.getTradeOrinKey());
        }
        sendTradeData.setOs_category("and");
        // The same version literal is repeated in run and onLocationChanged, where it is also part
        // of the signed string, so the copies must change together.
        sendTradeData.setApp_ver("vAM01.0001.25");
        sendTradeData.setPhone_model(Build.MODEL);
        sendTradeData.setOs_ver(Build.VERSION.RELEASE);

        // Overridable entry into the reader flow; it runs after the common request fields are
        // filled.
        startTrade();
    }

    /**
     * 启动流程
     */
    protected void startTrade() {
        // 连接设备
        if (sendTradeData.getAmount() != null) {
            String amount = sendTradeData.getAmount();
            // The amount is formatted once, before any reader step; waitingCard, startEMVTrade and
            // inputPwd all read the formatted value back from sendTradeData.
            if (amount.length() < 11 && CommUtil.isNumber(amount)) {
                sendTradeData.setAmount(CommUtil.formatAmount(amount));
                if (mOnTradeProgressListener != null) {
                    mOnTradeProgressListener.onTradeProgress("连接设备");
                }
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
            } else if (mOnTradeFinishListener != null) {
                // The rejection is reported only if a finish listener is registered; without one
                // the method returns and no device is opened.
                tradeFailedProcess(TradeErrorCode.getErrorDesc("17"));
            }
        } else {
            // With no amount, for example a balance query, the device opens without a check, and
            // later reader steps substitute twelve zeros.
            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("连接设备");
            }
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
        }
    }

    // -------------------------------------------------------------------------
    // -----------------------------POS流程-------------------------
    // -------------------------------------------------------------------------

    /**
     * 获取设备信息
     */
    protected void getDeviceInfo() {
        // The first reader step after a successful open. Its success continues in onGetDeviceInfo.
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("获取序列号");
        }
        aipReader.getDeviceInfo(new AIPReaderListeners.GetDeviceInfoListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onGetDeviceInfoSucc(MPosAIPDeviceInfo info) {
                onGetDeviceInfo(info);

            }
        });
    }

    /**
     * 获取设备终端时间
     */
    protected void getDateTime() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("获取POS时间");
        }
        // Its success continues in onGetDateTime, which fills pos_date and pos_time; the EMV and
        // contactless start steps need both.
        aipReader.getDateTime(new AIPReaderListeners.GetDateTimeListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onGetDateTimeSucc(String dateTime) {
                onGetDateTime(dateTime);

            }
        });
    }

    /**
     * 读卡
     *
     * @param type
     */
    protected void waitingCard(AIPReaderListeners.WaitCardType type) {
        // The prompt follows the wait type; a type not listed sends an empty prompt.
        String alertinfo = "";
        if (mOnTradeProgressListener != null) {
            if (type == AIPReaderListeners.WaitCardType.MAGNETIC_CARD)
                alertinfo = "请刷卡";
            else if (type == AIPReaderListeners.WaitCardType.IC_CARD)
                alertinfo = "请插IC卡";
            else if (type == AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD)
                alertinfo = "请刷卡或插IC卡";
            else if (type == AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD)
                alertinfo = "请刷/插/挥卡";
            mOnTradeProgressListener.onTradeProgress(alertinfo);
        }
        String amount = "";
        if (sendTradeData.getAmount() != null) {
            amount = sendTradeData.getAmount();
        } else {
            // Reader steps always receive an amount string, so a missing amount is replaced by
            // twelve zeros.
            amount = "000000000000";
        }
        aipReader.waitingCard(type, amount, 30, new AIPReaderListeners.WaitingCardListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onWaitingCardSucc(AIPReaderListeners.CardType type) {
                onWaitingCard(type);
            }
        });
    }

    /**
     * 非接交易开始结果
     *
     * @param result
     */
    public void onPbocStartTrade(AIPReaderListeners.QpbocStartTradeResult result) {

    }

    /**
     * 交易准备
     */
    protected void startQpbocTrade() {
        // Contactless start after onWaitingCard reports an RF card. It needs pos_date and pos_time
        // from onGetDateTime.
        MPosAIPQPBOCStartTradeParameter parameter = new MPosAIPQPBOCStartTradeParameter();
        String amount = "";
        if (sendTradeData.getAmount() != null) {
            amount = sendTradeData.getAmount();
        } else {
            amount = "000000000000";
        }
        // Drops the first two characters of the 8-character pos_date, leaving six digits.
        parameter.setDate(sendTradeData.getPos_date().substring(2));
        parameter.setOtherAmount("000000000000");
        parameter.setTime(sendTradeData.getPos_time());
        parameter.setTradeAmount(amount);
        aipReader.qpbocStartTrade(parameter, new AIPReaderListeners.QpbocStartListener() {

            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onQpbocStartSucc(AIPReaderListeners.QpbocStartTradeResult startResult) {
                // The result goes to onPbocStartTrade, which is empty here, so the contactless
                // flow only continues where a subclass overrides it.
                onPbocStartTrade(startResult);
            }
        });

    }

    /**
     * DOL 第一组配置 用于联机
     */
    protected void configOnlineDol() {
        // Tags the card reports for the online request. Tag 57 appears only in this list;
        // onEMVContinueTrade reads 5F34 and 57 out of the returned DOL and removes them before the
        // rest is sent as EMV data.
        List<String> tags = new ArrayList<String>();
        tags.add("9F26");
        tags.add("9F27");
        tags.add("9F10");
        tags.add("9F37");
        tags.add("9F36");
        tags.add("95");
        tags.add("9A");
        tags.add("9C");
        tags.add("9F02");
        tags.add("5F2A");
        tags.add("82");
        tags.add("9F1A");
        tags.add("9F03");
        tags.add("9F33");
        tags.add("9F34");
        tags.add("9F35");
        tags.add("9F1E");
        tags.add("84");
        tags.add("9F09");
        tags.add("9F41");
        tags.add("5F34");
        tags.add("57");
        // Set before the asynchronous call so that onConfigDol sees the step that has just
        // finished.
        dolStep = CONFIG_ONLINE_DOL;
        Log.i("configOnlineDol", tags.toString());
        aipReader.configDOL(MPosAIPDOLType.ONLINE_DOL, tags, new AIPReaderListeners.ConfigDolListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onConfigDolSucc() {
                onConfigDol();
            }
        });
    }

    /**
     * DOL 第二组配置 用于服务器响应
     */
    protected void configResponseDol() {
        // The same tag list as the online DOL, minus 57.
        List<String> tags = new ArrayList<String>();
        tags.add("9F26");
        tags.add("9F27");
        tags.add("9F10");
        tags.add("9F37");
        tags.add("9F36");
        tags.add("95");
        tags.add("9A");
        tags.add("9C");
        tags.add("9F02");
        tags.add("5F2A");
        tags.add("82");
        tags.add("9F1A");
        tags.add("9F03");
        tags.add("9F33");
        tags.add("9F34");
        tags.add("9F35");
        tags.add("9F1E");
        tags.add("84");
        tags.add("9F09");
        tags.add("9F41");
        tags.add("5F34");
        // Any value other than CONFIG_ONLINE_DOL makes the next onConfigDol start the EMV trade.
        dolStep = CONFIG_RESPONSE_DOL;
        Log.i("configResponseDol", tags.toString());
        aipReader.configDOL(MPosAIPDOLType.RESPONSE_DOL, tags, new AIPReaderListeners.ConfigDolListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onConfigDolSucc() {
                onConfigDol();
            }
        });

    }

    /**
     * EMV交易开始
     */
    protected void startEMVTrade() {
        Log.d(TAG, "startEMVTrade");
        String amount = "";
        if (sendTradeData.getAmount() != null) {
            amount = sendTradeData.getAmount();
        } else {
            amount = "000000000000";
        }
        // Consume and any type not listed keep 0. Only void and balance select other transaction
        // bytes.
        byte emvTradeType = 0;
        if (tradeType == AipGlobalParams.CONSUME) {
            emvTradeType = 0;
        } else if (tradeType == AipGlobalParams.VOID) {
            emvTradeType = 32;
        } else if (tradeType == AipGlobalParams.BALANCE) {
            emvTradeType = 49;
        }

        // Uses the same trimmed six-digit date and twelve-zero other amount as the contactless
        // start.
        aipReader.startEMVTrade(MposLibUtils.createMPosEMVStartParameter(false, emvTradeType, amount,
                "000000000000", sendTradeData.getPos_date().substring(2), sendTradeData.getPos_time()),
                new AIPReaderListeners.StartEmvTradeListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onStartEmvTradeSucc(MPosAIPSelectApplicationResult selectResult) {
                onStartEmvTrade(selectResult);
            }
        });
    }

    /**
     * EMV交易处理
     */
    protected void emvProcess() {
        Log.d(TAG, "emvProcess");
        // Its success goes to onEMVProcess, which stores the PAN and chooses between PIN entry and
        // continuing.
        aipReader.EMVProcess(null, new AIPReaderListeners.EMVProcessListener() {

            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onEMVProcessSucc(MPosAIPEMVProcessResult processResult) {
                onEMVProcess(processResult);
            }
        });
    }

    /**
     * EMV交易过程继续处理
     */
    protected void emvContinueTrade() {
        // Reached on two routes, from onInputPin after a chip-card PIN and directly from
        // onEMVProcess when no online PIN is required. Both routes send the same COMPLETE /
        // ONLINE_PIN_AUTH result.
        Log.d(TAG, "emvContinueTrade");
        // 持卡人验证结果信息对象
        MPosAIPCardHolderValidResult validResult = new MPosAIPCardHolderValidResult();
        // 持卡人验证结果流程阶段：COMPLETE – 交易操作完成
        validResult.setStep(MPosAIPCardHolderValidResult.CardHolderValidationStep.COMPLETE);
        // 持卡人验证结果方式：ONLINE_PIN_AUTH – 联机PIN认证
        validResult.setWay(MPosAIPEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH);

        aipReader.EMVContinueTrade(validResult, new AIPReaderListeners.EMVContinueTradeListener() {

            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onEMVContinueTradeSucc(MPosAIPEMVContinueTradeResult continueResult) {
                onEMVContinueTrade(continueResult);

            }
        });
    }

    /**
     * 签名
     */
    protected void signature() {
        // 判断是否支持电子签名功能
        if (AipSharedPreferences.getInstance(getContext()).getMPosDeviceInfo().getCapability().isSupportElecSign()) {
            // The capability comes from the device info saved in onGetDeviceInfo. When it is
            // supported the reader captures the signature itself; otherwise the host's signature
            // handler is asked.
            getSignatureData();
        } else {
            forSign = new TradeInfoForSign();
            // recoverAmount turns the formatted request amount back into display form for the
            // signature screen.
            forSign.setAmount(CommUtil.recoverAmount(sendTradeData.getAmount()));
            forSign.setPayCard(sendTradeData.getPan());
            forSign.setTradeType(sendTradeData.getTrans_type());
            Log.d(TAG, "signature:forSign.amount=" + forSign.getAmount());
            // The handler must be set. This object is passed as the callback target, and
            // onSignatureComplete then moves on to the receipt step.
            mOnRequestSignatureListener.requestSignature(this, forSign);
        }
    }

    /**
     * EMV交易完成
     */
    protected void emvComplete() {

        Log.d(TAG, "emvComplete");

        // recvTradeData holds the server's response. With empty EMV data the card's completion
        // step is skipped, emvCompleteResult keeps its previous value (null on a first pass), and
        // onEMVStop then ends the trade as a plain completion.
        String responseData = recvTradeData.getEMVData();
        if (TextUtils.isEmpty(responseData)) {
            emvStop();
            return;
        }
        MPosAIPPBOCOnlineData onlineData = new MPosAIPPBOCOnlineData();
        try {
            byte[] responseBytes = StringUtil.hexStringToBytes(responseData);
            // Parses the hex response into TLV objects keyed by tag string, so tags 91, 71 and 72
            // can be picked out one by one.
            Hashtable<String, BERTLV> map = TlvUtils.parseTLV(responseBytes);

            // 1、发卡行认证数据(91tag)
            BERTLV t = map.get("91");
            if (t != null) {
                log("has 91 tag");
                byte[] temp = t.getValueBytes();
                onlineData.setIssuerAuthentication(temp);
            }

            // 2、返回代码
            String returnCode = recvTradeData.getReturn_code();
            // Any return code other than "00", including null, is passed to the card as "01";
            // writing the literal first keeps a null code from throwing.
            if ("00".equals(returnCode)) {
                onlineData.setAuthorizationRespCode(returnCode.getBytes());
            } else {
                onlineData.setAuthorizationRespCode("01".getBytes());
            }

            // 3、ic卡脚本(71tag)
            BERTLV tag71 = map.get("71");
            if (tag71 != null) {
                log("has 71 tag");
                byte[] temp = tag71.getValueBytes();
                onlineData.setScript71(temp);
            }

            // 4、ic卡脚本72
            BERTLV tag72 = map.get("72");
            if (tag72 != null) {
                log("has 72 tag");
                byte[] temp = tag72.getValueBytes();
                onlineData.setScript72(temp);
            }

        } catch (Exception e) {
            // A parse error is only logged. EMVComplete is still called with whatever fields were
            // set before the failure.
            Log.e(TAG, "服务器响应数据解析错误", e);
        }
        aipReader.EMVComplete(onlineData, new AIPReaderListeners.EMVCompleteListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);

            }

            @Override
            public void onEMVCompleteSucc(MPosAIPEMVCompleteResult completeResult) {
                // The card's result is stored and EMV is stopped; onEMVStop then decides between a
                // script/TC upload and finishing.
                onEMVComplete(completeResult);
            }
        });
    }

    /**
     * 结束EMV交易
     */
    protected void emvStop() {
        // Its success goes to onEMVStop. It is reached both after EMVComplete and directly when
        // the server returned no EMV data.
        aipReader.EMVStop(new AIPReaderListeners.EMVStopListener() {
            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onEMVStopSucc() {

                onEMVStop();
            }
        });

    }

    /**
     * 获取主账号
     */
    protected void getPan() {
        MPosAIPGetPANParameter panParameter = new MPosAIPGetPANParameter();
        // The PAN is read in plain form. onGetPAN stores it and then requests the encrypted
        // tracks.
        panParameter.setForceSwipe(false);
        aipReader.getPANPlain(panParameter, new AIPReaderListeners.GetPANListener() {

            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }

            @Override
            public void onGetPANSucc(String pan) {
                onGetPAN(pan);
            }
        });

    }

    /**
     * 获取二磁道,三磁道支付
     */
    protected void getTrackData() {

        Log.e(DEBUG_TAG, "getTrackData====");
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("终端正在加密数据");
        }
        // Its success goes to onGetTrackDataCipher, which keeps tracks 2 and 3 and discards track
        // 1.
        aipReader.getTrackDataCipher(MposLibUtils.createMPosTrackParameter((byte) 0x01, (byte) 0x00),
                new AIPReaderListeners.GetTrackDataCipherListener() {
                    @Override
                    public void onError(int errCode, String errDesc) {
                        proError(errCode, errDesc);
                    }

                    @Override
                    public void onGetTrackDataCipherSucc(String track1, String track2, String track3) {
                        onGetTrackDataCipher(track1, track2, track3);
                    }
                });

    }

    /**
     * 输入密码
     */
    protected void inputPwd() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("请输入密码");
        }
        // The formatted amount string is hex-decoded into bytes. The PAN must already be stored,
        // either by onGetPAN or by onEMVProcess.
        aipReader.inputPin(MposLibUtils.createMPosInputPinDataIn((byte) 1, (byte) 0, (byte) 60,
                ByteUtils.hexString2ByteArray(sendTradeData.getAmount()), sendTradeData.getPan()),
                new AIPReaderListeners.InputPinListener() {

                    @Override
                    public void onInputPinSucc(byte[] pinblock) {
                        onInputPin(pinblock);
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        proError(errCode, errDesc);
                    }
                });

    }

    /**
     * 进行电子签名
     */
    protected void getSignatureData() {
        int timeOut = 30;
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("终端正在签名");
        }
        // The reader waits up to the given time for a signature; the data comes back as a hex
        // string to proSignatureData.
        aipReader.getSignatureData(timeOut, null, new AIPReaderListeners.GetSignatureDataListener() {

            @Override
            public void onGetSignatureData(String data) {
                proSignatureData(data);
            }

            @Override
            public void onError(int errCode, String errDesc) {
                proError(errCode, errDesc);
            }
        });
    }

    /**
     * 交易完成
     */
    protected void onTradeComplete() {
        // Non-"00" server codes also take the success path: the finish listener gets onTradeResult
        // with tradeResult in every case that reaches here.
        tradeCompleteProcess(recvTradeData.getReturn_code());
    }

    // --------------------------------------------------------------------------
    // ------------------------------结果处理-------------------------------
    // --------------------------------------------------------------------------

    /**
     * 交易完成处理
     * <li>断开服务器连接</li> <li>显示交易结果</li> <li>清理工作</li>
     */
    protected void tradeCompleteProcess(String returncode) {
        // 交易中标识
        AipGlobalParams.isTradeProcess = false;
        // Order matters: disconnect, run finishTrade, notify, then clear. Notifying must precede
        // clearListeners because that method sets mOnTradeFinishListener to null.
        disconnectServer();

        finishTrade();

        if (mOnTradeFinishListener != null) {
            mOnTradeFinishListener.onTradeResult(tradeResult);
        }

        clearListeners();
    }

    /**
     * 交易失败处理
     * <li>断开服务器连接</li> <li>显示交易结果</li> <li>清理工作</li>
     *
     * @param errorDesc
     */
    protected void tradeFailedProcess(String errorDesc) {
        // 交易中标识
        AipGlobalParams.isTradeProcess = false;
        // Same order as the success path. proError updates result before calling here, so
        // finishTrade and the listener can read the reader's error class.
        disconnectServer();

        finishTrade();

        if (mOnTradeFinishListener != null) {
            mOnTradeFinishListener.onTradeFailed(tradeResult);
        }

        clearListeners();
    }

    /**
     * 子类需要重写的一个方法
     */
    protected void finishTrade() {
        // The default only logs. It is called on completion, on failure, in onEMVStop's exception
        // branch and from cancelTrade.
        log("finishTrade");
    }

    /**
     * 打开读卡器成功
     */
    public void onOpenSucc() {

        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("连接设备成功");
        }
        getDeviceInfo();
    }

    /**
     * 打开读卡器失败
     */
    public void onOpenFail() {
        // Failure to open the device is reported with a fixed error code and ends the trade before
        // any reader step.
        tradeFailedProcess(TradeErrorCode.getErrorDesc("FF000100"));
    }

    /**
     * 启动POS——成功，获取设备信息，流程下一步
     *
     * @param info
     */
    public void onGetDeviceInfo(MPosAIPDeviceInfo info) {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("获取序列号成功");
        }

        // The serial number becomes global; the position requests use it both as the device code
        // and inside the signed string.
        AipGlobalParams.POSSN = info.getDeviceSN();

        setSendTradeDataFromDeviceInfo(info);

        // 保存结果信息至配置文件
        AipSharedPreferences.getInstance(getContext()).setMPosDeviceInfo(info);
        // The device info is saved before the next step because signature() reads the
        // electronic-signature capability back from preferences.
        getDateTime();
    }

    protected void setSendTradeDataFromDeviceInfo(MPosAIPDeviceInfo info) {
        sendTradeData.setPsam_no(info.getHardwareSN());
        sendTradeData.setPid(info.getProductType());
        // 软件版本
        sendTradeData.setFw_ver(info.getDeviceSoftVer());

        // The vendor id is filled only for product types M35 and M36; other types leave the
        // request's value as it was.
        if ("M35".equalsIgnoreCase(info.getProductType()) || "M36".equalsIgnoreCase(info.getProductType())) {
            sendTradeData.setVid("landi");
        }
    }

    /**
     * 获取POS终端时间——成功，流程下一步
     */
    public void onGetDateTime(String dateTime) {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
        }
        // The first eight characters become pos_date and the rest pos_time, so dateTime must be at
        // least eight characters long.
        sendTradeData.setPos_date(dateTime.substring(0, 8));
        sendTradeData.setPos_time(dateTime.substring(8));
        // The first wait accepts only a swipe or a chip; a contactless card is handled only if the
        // reader reports RF_CARD.
        waitingCard(AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD);
    }

    /**
     * 读卡——成功，流程下一步
     */
    public void onWaitingCard(AIPReaderListeners.CardType type) {
        Log.d(TAG, "card type " + type);
        // Stored for later branching in onInputPin and onReaderSocketSuccess; a later fallback
        // wait overwrites it.
        cardType = type;
        if (cardType == AIPReaderListeners.CardType.IC_CARD) {
            configOnlineDol();

            return;
        } else if (cardType == AIPReaderListeners.CardType.RF_CARD) {
            startQpbocTrade();
        } else {
            // Magnetic cards and any card type not handled above take the PAN and track path.
            getPan();
        }
    }

    /**
     * 配置DOL——成功，流程下一步
     */
    public void onConfigDol() {
        // 第二组DOL 配置成功，开始EMV交易
        if (dolStep == CONFIG_ONLINE_DOL) {
            // After the online DOL succeeds, the response DOL is configured; its success then
            // starts the EMV trade.
            configResponseDol();
        } else {
            startEMVTrade();
        }
    }

    /**
     * 选择应用结果处理
     * <li>选择完成走EMV交易处理</li> <li>手动选择AID暂不支持</li> <li>IC卡降级则改为刷磁卡</li>
     */
    public void onStartEmvTrade(MPosAIPSelectApplicationResult selectResult) {
        // 选择应用完成
        if (selectResult.getResult() == MPosAIPSelectApplicationResult.SelectApplication.SELECT_COMPLETE) {
            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("IC卡处理中");
            }

            Log.i("onStartEmvTrade", "");
            emvProcess();
        }
        // 手动选择AID
        else if (selectResult.getResult() == MPosAIPSelectApplicationResult.SelectApplication.SELECT_MANUAL) {
            // 暂时不支持手动选择AID
            Log.e(TAG, "暂不支持手动选择AID");
            // Manual application selection fails the trade with a fixed code.
            tradeFailedProcess(TradeErrorCode.getErrorDesc("FF000201"));
        }
        // IC卡降级,可以进行磁卡交易处理
        else if (selectResult.getResult() == MPosAIPSelectApplicationResult.SelectApplication.IC_CARD_FALLBACK) {

            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("IC卡暂不支持");
            }
            // Fallback waits for a swipe only. The new onWaitingCard result overwrites cardType,
            // so a swiped card then follows the PAN path.
            waitingCard(AIPReaderListeners.WaitCardType.MAGNETIC_CARD);
        }

    }

    /**
     * EMV交易处理——成功，流程下一步
     */
    public void onEMVProcess(MPosAIPEMVProcessResult processResult) {
        // Stored before PIN entry because inputPwd passes the PAN to the reader.
        sendTradeData.setPan(processResult.getPan());
        if (processResult.getAuthentication() == MPosAIPEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH) {
            Log.i("onEMVProcess", "");
            inputPwd();
        } else {
            // 无需联机PIN:继续EMV流程
            emvContinueTrade();
        }

    }

    /**
     * EMV继续交易——成功，流程下一步
     */
    public void onEMVContinueTrade(MPosAIPEMVContinueTradeResult continueResult) {
        // Only an online request continues the trade; every other option fails with a fixed code.
        if (continueResult.getOption() == MPosAIPEMVContinueTradeResult.EMVContinueTradeOption.ONLINE_REQUEST) {
            dol = continueResult.getDol();
            Hashtable<String, BERTLV> map = TlvUtils.parseTLV(dol);

            // IC卡序列号
            BERTLV t = map.get("5F34");
            if (t != null) {
                byte[] temp = t.getValueBytes();
                String cardNo = StringUtil.bytesToHexString(temp, temp.length);
                // The sequence number gets a leading "0": a one-byte tag value 01 gives "001". A
                // missing tag gives "0000".
                sendTradeData.setEMVCardNo("0" + cardNo);
            } else {
                sendTradeData.setEMVCardNo("0000");
            }

            // 等效二磁道
            BERTLV t2 = map.get("57");
            if (t2 != null) {
                byte[] temp = t2.getValueBytes();
                String track2 = StringUtil.bytesToHexString(temp, temp.length);
                // Every 'd' becomes '=' and every 'f' is dropped: the hex "1234d2512f" becomes
                // "1234=2512".
                track2 = track2.replaceAll("d", "=").replaceAll("f", "");
                Log.e(TAG, "等效二磁道已获取");
                sendTradeData.setTrack2(track2);
            }
            // Both tags are removed before re-encoding, so the remaining DOL goes as EMV data
            // while the card number and track 2 travel in their own fields.
            map.remove("5F34");
            map.remove("57");
            byte[] output = TlvUtils.makeTlvHex(map);
            sendTradeData.setEntryMode("1000");
            sendTradeData.setEMVData(StringUtil.bytesToHexString(output, output.length));
            Log.i("onEMVContinueTrade", StringUtil.bytesToHexString(output, output.length));
            // The length is the byte count of the TLV, which is half the hex string's length.
            sendTradeData.setEMVDataLen(output.length);
            Log.i("onEMVContinueTrade", output.length + "");
            onEMVContinueTradeCompleted();
        } else {
            // 暂不支持OFFLINE交易
            Log.e(TAG, "暂不支持OFFLINE");
            tradeFailedProcess(TradeErrorCode.getErrorDesc("FF000209"));
        }
    }

    /**
     * 继续交易完成，准备发送数据到服务器
     */
    protected void onEMVContinueTradeCompleted() {
        // Overridable; by default the chip path goes on to the signature step.
        signature();
    }

    /**
     * EMV完成——成功，流程下一步
     */
    public void onEMVComplete(MPosAIPEMVCompleteResult completeResult) {
        emvCompleteResult = completeResult;
        // The card's result is stored first so onEMVStop, run after the stop succeeds, can read
        // it.
        emvStop();
    }

    /**
     * EMV停止——成功，流程下一步
     */
    public void onEMVStop() {
        // 判断是否发生异常:发生则返回失败结果并标明是否需要冲正
        if (tradeException) {

            // When tradeException is set, the trade ends here and a new TradeResult is built
            // instead of using tradeResult; the server return code is left null.
            disconnectServer();

            finishTrade();
            // 构造交易结果类
            TradeResult trdResult = new TradeResult();
            // 交易类型
            trdResult.setTransactionType(tradeType);
            // 交易结果类型：与服务器通信错误
            trdResult.setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
            // 服务器返回码
            trdResult.setServerReturnCode(null);
            // 交易结果描述
            trdResult.setResultDescription("交易失败");
            // 失败原因
            trdResult.setFailedDescription(errorInfo);

            // 构造是否需要执行冲正
            if (tradeType == AipGlobalParams.TERMLOGIN) {
                trdResult.setNeedVoid(false);
            } else if (tradeType == AipGlobalParams.CONSUME || tradeType == AipGlobalParams.VOID || tradeType == AipGlobalParams.TOBACCO_CONSUME) {
                // The trace number is copied so doAutoVoid can build the reversal from this
                // result.
                trdResult.setTraceNumber(sendTradeData.getTrace());

                // Consume and void need a reversal only when errorInfo holds the send-failed or
                // receive-failed text; tobacco consume is reset to no reversal just below, and
                // every other type never needs one.
                if (errorInfo.indexOf("发送数据失败") != -1 || errorInfo.indexOf("接收数据失败") != -1) {
                    trdResult.setNeedVoid(true);
                } else {
                    trdResult.setNeedVoid(false);
                }

                if (tradeType == AipGlobalParams.TOBACCO_CONSUME) {
                    trdResult.setNeedVoid(false);
                }

            } else if (tradeType == AipGlobalParams.REVOKE) {
                trdResult.setNeedVoid(false);
            } else if (tradeType == AipGlobalParams.AUTOVOID) // 冲正
            {
                trdResult.setNeedVoid(false);
            } else if (tradeType == AipGlobalParams.BALANCE) {
                trdResult.setNeedVoid(false);
            } else {
                trdResult.setNeedVoid(false);
            }
            if (mOnTradeFinishListener != null) {
                mOnTradeFinishListener.onTradeFailed(trdResult);
            }

            clearListeners();

            return;
        }
        // No card completion result means the server sent no EMV data, so the trade ends as a
        // plain completion.
        if (emvCompleteResult == null) {
            onTradeComplete();
            return;
        }
        // When the card produced response DOL, the script/TC result is uploaded and the final
        // outcome is decided in onEmvTcUploadSuccess or onEmvTcUploadFailed.
        if (emvCompleteResult.getResponDOL() != null) {
            // 交易返回的IC卡脚本结果信息
            emvTc = emvCompleteResult.getResponDOL();
            // The upload works on its own copy, while the callbacks still read the return code
            // from recvTradeData.
            JsonTradeData copyTradeData = (JsonTradeData) recvTradeData.clone();
            EmvTcUpload tcUpload = new EmvTcUpload(aipReader, sslSocketOperator, copyTradeData, sendTradeData.getPan(),
                    emvTc, new EmvTcUpload.EmvTcUploadListener() {
                @Override
                public void onEmvTcUploadSuccess(String msg) {
                    BaseTrade.this.onEmvTcUploadSuccess(msg);
                }

                @Override
                public void onEmvTcUploadFailed(String errorDesc) {
                    BaseTrade.this.onEmvTcUploadFailed(errorDesc);
                }
            });
            tcUpload.setMember_no(member_no);
            tcUpload.setOnTradeProgressListener(mOnTradeProgressListener);
            tcUpload.start();
            return;
        }

        // Return code "00" with card approval completes the trade. "00" with a card denial still
        // calls tradeCompleteProcess but passes error FF00020C. Any other code goes to
        // onTradeComplete.
        if (recvTradeData.getReturn_code().equalsIgnoreCase("00")) {
            if (emvCompleteResult.getAc() == MPosAIPEMVCompleteResult.AC.AC_APPROVE) {
                log("onEMVComplete AC.AC_APPROVE NO EMVData");
                onTradeComplete();

            } else {
                log("onEMVComplete AC.AC_DENIAL");
                tradeCompleteProcess(TradeErrorCode.getErrorDesc("FF00020C"));
            }
        } else {
            onTradeComplete();

        }
    }

    @Override
    public void onEmvTcUploadFailed(String errorDesc) {
        // The outcome follows the same rules as onEMVStop's no-upload case, with error FF00020D
        // for a card denial; the upload failure itself does not turn an approval into a failure.
        disconnectServer();

        log("EMV上送失败");
        if (recvTradeData != null && recvTradeData.getReturn_code().equalsIgnoreCase("00")) {
            if (emvCompleteResult.getAc() == MPosAIPEMVCompleteResult.AC.AC_APPROVE) {
                onTradeComplete();
            } else {
                log("onEMVComplete AC.AC_DENIAL");
                tradeCompleteProcess(TradeErrorCode.getErrorDesc("FF00020D"));
            }
        } else {
            onTradeComplete();
        }
    }

    @Override
    public void onEmvTcUploadSuccess(String returnCode) {
        disconnectServer();

        log("TC/脚本上送成功");
        // Same rules as the failure callback, but with error FF00020E for a card denial.
        if (recvTradeData != null && recvTradeData.getReturn_code().equalsIgnoreCase("00")) {
            if (emvCompleteResult.getAc() != MPosAIPEMVCompleteResult.AC.AC_APPROVE) {
                log("onEMVComplete AC.AC_DENIAL");
                tradeCompleteProcess(TradeErrorCode.getErrorDesc("FF00020E"));
            } else {
                onTradeComplete();

            }
        } else {
            onTradeComplete();

        }
    }

    /**
     * 获取PAN——成功，流程下一步
     */
    public void onGetPAN(String pan) {
        sendTradeData.setPan(pan);
        // The swipe path continues with the encrypted tracks once the PAN is stored.
        getTrackData();

    }

    /**
     * 电子签名——成功，流程下一步
     */
    public void proSignatureData(String data) {
        Log.e(DEBUG_TAG, "testuser:" + data);
        // Empty data means no signature. The empty image is set on the global current trade, which
        // is not necessarily this object, and the request carries an empty image of length 0.
        if (data.length() == 0) {
            // 保存批交易 电子签名
            AipGlobalParams.mCurrentTrade.setSignJbgImage("".getBytes());
            sendTradeData.setImage("");
            sendTradeData.setImageLen(0);
        } else {

            // The reader's hex JBIG data is decompressed to a bitmap. The server form is a BMP
            // header followed by a vertical recompression; the printer form is a separate
            // compression stored through setSignJbgImage.
            byte[] compressData = ByteUtils.hex2byte(data);
            Bitmap decompressBMP = JBigUtil.JBIGDecompressReverse(compressData);
            byte[] header = JBigUtil.createBMPHeader(decompressBMP);
            byte[] compressdata = JBigUtil.JBIGCompressVerticalReverse(decompressBMP);
            byte[] serverJBIGData = new byte[header.length + compressdata.length];
            System.arraycopy(header, 0, serverJBIGData, 0, header.length);
            System.arraycopy(compressdata, 0, serverJBIGData, header.length, compressdata.length);
            setSignJbgImage(JBigUtil.JBIGCompressForPinter(decompressBMP));

            sendTradeData.setImage(Base64.encodeToString(serverJBIGData, Base64.DEFAULT));
            // ImageLen is the raw byte count before Base64 encoding, not the length of the encoded
            // string.
            sendTradeData.setImageLen(serverJBIGData.length);
        }
        // The receipt handler must be set; this object receives onReceiptComplete, which connects
        // to the server.
        mOnRequestReceiptListener.requestReceipt(this);
    }

    /**
     * 获取磁道数据——成功，流程下一步
     */
    public void onGetTrackDataCipher(String track1, String track2, String track3) {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("终端加密数据成功");
        }
        Log.e(DEBUG_TAG, "onGetTrackDataCipher====终端加密数据成功");
        // Track 1 is discarded; only tracks 2 and 3 go into the request.
        sendTradeData.setTrack2(track2);
        sendTradeData.setTrack3(track3);
        inputPwd();

    }

    /**
     * 输入密码——成功，流程下一步
     */
    public void onInputPin(byte[] pinblock) {
        sendTradeData.setPasswd(ByteUtils.byteArray2HexString(pinblock));
        // A chip card continues the EMV flow after the PIN. A swiped card goes on to the
        // magnetic-card step, whose exceptions are turned into the failure code FF001008.
        if (cardType == AIPReaderListeners.CardType.IC_CARD) {
            emvContinueTrade();
        } else {
            if (null != mOnTradeProgressListener) {
                mOnTradeProgressListener.onTradeProgress("输入密码成功");
            }

            try {
                onInputMagneticCardPin();
            } catch (Exception e) {
                Log.e(TAG, "Exception:" + e.toString());
                tradeFailedProcess(TradeErrorCode.getErrorDesc("FF001008"));
            }
        }
    }

    /**
     * Overridable; by default the swipe path goes on to the signature step.
     */
    protected void onInputMagneticCardPin() {
        signature();
    }

    /**
     * 读卡器发生的错误统一处理
     */
    public void proError(int code, String message) {
        // The error code becomes a lower-case hex lookup key, so 0x8E11 gives "8e11". Codes
        // without a description fall back to the "FFF" entry.
        String returnCode = Integer.toHexString(code);
        Log.e(TAG, "读卡器错误 code: " + returnCode + " message: " + message);
        String desc = TradeErrorCode.getErrorDesc(returnCode);
        if (desc == null) {
            desc = TradeErrorCode.getErrorDesc("FFF");
        }
        Log.e(TAG, "TradeErrorCode.desc msg: " + desc);

        // result is set before tradeFailedProcess so that finishTrade and the finish listener can
        // read it.
        if (code == 0x8E11) {
            // 3表示无卡
            result = "3";
        } else {
            // 2表示非无卡
            result = "2";
        }
        tradeFailedProcess(desc);
    }

    /**
     * 服务器连接发生的错误统一处理
     */
    public void proError(ISocketOperatorListener.SocketOperatorError error) {
        // Only connect and send failures have their own codes; every other socket error maps to
        // FF000007.
        if (error == ISocketOperatorListener.SocketOperatorError.CONNECTED_FIAILED) {
            // 连接服务器错误
            tradeFailedProcess(TradeErrorCode.getErrorDesc("FF000000"));
        } else if (error == ISocketOperatorListener.SocketOperatorError.SEND_FAILED) {
            // 发送失败
            tradeFailedProcess(TradeErrorCode.getErrorDesc("FF000003"));
        } else {
            // 其他错误
            tradeFailedProcess(TradeErrorCode.getErrorDesc("FF000007"));
        }
    }

    /**
     * 发送小票完成
     *
     * @param receiptString
     */
    @Override
    public void onReceiptComplete(String receiptString) {
        // The receipt string is stored in the SMS telephone field before the server exchange
        // starts, so it goes out with the request.
        sendTradeData.setSms_telephone(receiptString);
        connectServer();

    }

    @Override
    public void onSignatureComplete(byte[] signature) {
        // Used when the host captured the signature; length and encoding follow the same rules as
        // proSignatureData, then the receipt step follows.
        sendTradeData.setImage(Base64.encodeToString(signature, Base64.DEFAULT));
        sendTradeData.setImageLen(signature.length);
        mOnRequestReceiptListener.requestReceipt(this);
    }

    /**
     * 清除所有的回调监听接口
     */
    protected void clearListeners() {
        log("clearListeners");

        // The in-progress flag is reset here as well, so cancelTrade also clears it.
        AipGlobalParams.isTradeProcess = false;
        mOnRequestReceiptListener = null;
        mOnRequestSignatureListener = null;
        mOnTradeFinishListener = null;
        mOnTradeProgressListener = null;
        mOnTradeStartListener = null;

    }

    @Override
    protected void finalize() throws Throwable {
        // Logs the object's identity, paired with start's log, to trace when trade objects are
        // collected.
        super.finalize();
        Log.d("Memory", "finalize _trade " + TAG + " " + this);
    }

    /**
     * 开始定位并上报位置，定位超时由run处理
     */
    protected void sendPosition(String transtype) {
        // Cleared so run can tell whether a fix has arrived since this call.
        aMapLocation = null;
        positionTranstype = transtype;
        aMapLocManager = LocationManagerProxy.getInstance(context);
        // Requests updates from the "lbs" provider at most every 2000 ms and after at least 10 m
        // of movement, with this object as listener.
        aMapLocManager.requestLocationUpdates("lbs", 2000L, 10.0F, this);
        // Posts run on the handler after 10 seconds. The post is never removed; if a fix came
        // first, run finds aMapLocation set and does nothing.
        handler.postDelayed(this, 10000L);
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // The manager is set to null afterwards, so a second call does nothing.
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    /**
     * 定位超时时触发：尚未定位成功则停止定位，并以基站信息上报位置
     */
    @Override
    public void run() {
        // Only when no fix arrived: location updates are stopped and the cell-based position is
        // reported instead.
        if (aMapLocation == null) {
            stopLocation();

            String version = "vAM01.0001.25";
            String username = "";
            username = AipSharedPreferences.getInstance(context).getUserName();

            PublicKey publicKey = APKUtil.getAPPPublicKey(context);
            // The signed string joins the application code, version, device serial and user name
            // with '|'; the same string is built in onLocationChanged.
            String stringSign = "10000|" + version + "|" + AipGlobalParams.POSSN + "|" + username;
            String sign = AIPMembershipEncryptUtil.Sign(stringSign, publicKey);

            // 使用系统时间
            Date date = new Date();
            // The year and MMddHHmmss come from the phone's clock, not from the POS time.
            String year = new SimpleDateFormat("yyyy").format(date);
            String datetime = new SimpleDateFormat("MMddHHmmss").format(date);
            PositionRequest currentPositionRequest = new PositionRequest();
            currentPositionRequest.setAppcd("10000");
            currentPositionRequest.setAppver(version);
            currentPositionRequest.setHwver(AipGlobalParams.hardware);
            // 设备序列号
            currentPositionRequest.setDevicecd(AipGlobalParams.POSSN);
            currentPositionRequest.setApptype("01");
            currentPositionRequest.setUsername(username);

            currentPositionRequest.setPassword(null);
            currentPositionRequest.setTranstype(positionTranstype);
            currentPositionRequest.setYear(year);
            currentPositionRequest.setDatetime(datetime);
            // The position is the cell string from getLocation; this request has no address
            // fields.
            currentPositionRequest.setPosition(getLocation());
            currentPositionRequest.setSign(sign);
            // 上传位置信息
            MemberShip memberShip = new MemberShip(context);
            memberShip.sendPosition(AipGlobalParams.POSITION_URL, currentPositionRequest, this);
        }
    }

    // ---------------------------------------------
    // 获取当前位置信息
    // ---------------------------------------------
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // Stored first so the pending timeout in run sees a fix and skips its fallback report.
            aMapLocation = location;
            Double geoLat = location.getLatitude();
            Double geoLng = location.getLongitude();
            Log.i(TAG, "geoLat" + geoLat + "geolnt:" + geoLng);
            String cityCode = "";
            String desc = "";
            Bundle locBundle = location.getExtras();
            if (locBundle != null) {
                cityCode = locBundle.getString("citycode");
                desc = locBundle.getString("desc");
            }
            // "G" followed by latitude and longitude, each right-aligned in 22 characters: 31.2
            // becomes 18 spaces and "31.2".
            String position = "G";
            String spece = new String("                      ");
            position += spece.substring(0, 22 - geoLat.toString().length());
            position += geoLat.toString();
            position += spece.substring(0, 22 - geoLng.toString().length());
            position += geoLng.toString();
            // Updates stop after the first fix, so each sendPosition call reports at most once
            // from here.
            stopLocation();

            String version = "vAM01.0001.25";
            String username = "";
            username = AipSharedPreferences.getInstance(context).getUserName();

            PublicKey publicKey = APKUtil.getAPPPublicKey(context);

            String stringSign = "10000|" + version + "|" + AipGlobalParams.POSSN + "|" + username;

            String sign = AIPMembershipEncryptUtil.Sign(stringSign, publicKey);
            // 使用系统时间
            Date date = new Date();
            String year = new SimpleDateFormat("yyyy").format(date);
            String datetime = new SimpleDateFormat("MMddHHmmss").format(date);

            PositionRequest currentPositionRequest = new PositionRequest();
            currentPositionRequest.setAppcd("10000");
            currentPositionRequest.setAppver(version);
            currentPositionRequest.setHwver(AipGlobalParams.hardware);
            // 设备序列号
            currentPositionRequest.setDevicecd(AipGlobalParams.POSSN);
            currentPositionRequest.setUsername(username);
            currentPositionRequest.setTranstype(positionTranstype);
            currentPositionRequest.setApptype("01");

            currentPositionRequest.setPassword(null);
            currentPositionRequest.setYear(year);
            currentPositionRequest.setDatetime(datetime);
            currentPositionRequest.setPosition(position);
            currentPositionRequest.setDesc(desc);
            // Province, city, district, city code and area code are sent only on this path, not in
            // the cell-based fallback.
            currentPositionRequest.setProvince(location.getProvince());
            currentPositionRequest.setCity(location.getCity());
            currentPositionRequest.setDistrict(location.getDistrict());
            currentPositionRequest.setCode(cityCode);
            currentPositionRequest.setAdCode(location.getAdCode());
            currentPositionRequest.setSign(sign);
            // 上传位置信息
            MemberShip memberShip = new MemberShip(context);
            // The result arrives in onSendPositionResult, which is empty, so success or failure of
            // the upload does not affect the trade.
            memberShip.sendPosition(AipGlobalParams.POSITION_URL, currentPositionRequest,
                    this);
        }

    }

    @Override
    public void onLocationChanged(Location loction) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onSendPositionResult(MemberShip.RequestResult requestResult) {
    }

    @Override
    public void onEnterTransfer() {
    }

    @Override
    public void onPutPaperComplete() {

    }

    /**
     * Runs subclass cleanup and drops the listeners without disconnecting or notifying a finish
     * listener.
     */
    public void cancelTrade() {
        finishTrade();
        clearListeners();
    }

    protected OrmliteDBHelper getHelper() {
        // Each call goes through OpenHelperManager, which hands out a shared helper and counts
        // references to it.
        return OpenHelperManager.getHelper(context, OrmliteDBHelper.class);
    }

    public void doAutoVoid(final TradeInterfaces.TradeListener listener, TradeResult trdResult, InputStream insStream) {
        Log.d(DEBUG_TAG, "冲正");

        try {
            // The certificate is read only once and cached as hex in a global together with the
            // password; later calls reuse the cache and leave insStream untouched. available() is
            // taken as the whole stream size, and a single read() fills the buffer.
            if (AipGlobalParams.cert == null) {
                int size = insStream.available();
                // 读取证书内容，存入byte
                byte[] buffer = new byte[size];
                insStream.read(buffer);
                AipGlobalParams.cert = ByteUtils.byte2hex(buffer);
                AipGlobalParams.certPassword = password;

                insStream.close();
            }

            // Handler() binds to the calling thread's Looper, so this method must run on a thread
            // that has one.
            Handler handler = new Handler();
            // The reversal is a separate trade against the global trade address, with 60 * 1000 as
            // its timeout and the same device and context.
            AllipayAutoVoidTrade _trade = new AllipayAutoVoidTrade(AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT, AipGlobalParams.cert,
                    password, 60 * 1000, deviceInfo, context, handler);

            // 内部冲正处理
            _trade.setTradeType(AipGlobalParams.AUTOVOID);
            // The trace number and type come from the failed result; onEMVStop sets the trace for
            // consume, void and tobacco consume.
            _trade.setOldTrace(trdResult.getTraceNumber());
            _trade.setOldTransactionType(trdResult.getTransactionType());
            _trade.setMember_no(member_no);

            // Hospital consume gets its own business code; every other original type uses the
            // default code.
            if (trdResult.getTransactionType() == AipGlobalParams.HOSPITAL_CONSUME) {
                _trade.setBusinessCode("3400000011");
            } else {
                _trade.setBusinessCode("0000000001");
            }

            _trade.setTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
                @Override
                public void onTradeStart() {
                    // Progress goes through this trade's listener; if clearListeners has already
                    // run, the message is not shown.
                    if (mOnTradeProgressListener != null) {
                        mOnTradeProgressListener.onTradeProgress("交易异常，冲正中...");
                    }
                }
            });
            _trade.setTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {
                @Override
                public void onTradeResult(TradeResult tradeResult) {
                    // Both outcomes of the reversal are forwarded to the caller's listener
                    // unchanged.
                    listener.onTradeResult(tradeResult);
                }

                @Override
                public void onTradeFailed(TradeResult tradeResult) {
                    listener.onTradeFailed(tradeResult);
                }
            });
            // 开始冲正处理流程
            _trade.start();
        } catch (Exception ex) {
            // Any exception, from reading the certificate or from setting up the reversal, reports
            // the original result as failed.
            listener.onTradeFailed(trdResult);
            Log.e(DEBUG_TAG, "冲正异常:" + ex.toString());
        }
    }
}
