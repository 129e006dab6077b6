/*
 * Runs a card payment followed by an order-platform upload, reusing the ConsumeTrade socket and
 * card-reader flow for both legs. While isTrade is true, the request is the serialized
 * sendTradeData encoded as GBK. When tradeCompleteProcess sees return code "00", it sets isTrade
 * to false and sends a second message in UTF-8 that wraps the order details, an MD5 sign_code and
 * payment fields taken from the first reply. Each outgoing message is MD5-hashed, folded to 8
 * bytes and MACed by the reader, then sent with a two-byte length prefix and the MAC appended;
 * replies use the same framing. The order message is stored through OrderDao before sending and
 * deleted after a "00" reply, and the order leg ends by printing a slip before the finish listener
 * receives the result.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.core.model.OrderDao;
import com.norvedex.core.model.OrderInfo;
import com.norvedex.core.model.OrderSharedPrefereces;
import com.norvedex.core.model.PayInfo;
import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeResult;
import com.norvedex.utils.ByteUtils;
import com.norvedex.utils.CommUtil;
import com.norvedex.utils.DateUtil;
import com.norvedex.utils.Md5Util;
import com.norvedex.utils.MposLibUtils;
import com.alibaba.fastjson.JSON;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPEMVCompleteResult;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintElecSignCache;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintLine;
import com.landicorp.mpos.allinpay.reader.model.MPosAIPPrintTextLine;
import com.landicorp.mpos.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付交易
 */
public class OrderPayTrade extends ConsumeTrade {

    /**
     * Page tag that doPrint passes to setPrintContent; every slip line except the two stub
     * headings carries it.
     */
    public static final int PAGE = 0;   
    /**
     * Timeout in milliseconds (60 seconds) handed to the reader's print call.
     */
    public static final int PRINT_TIMEOUT = 60 * 1000;
    /**
     * Copied into order_type of the order message, so the caller must set it before the order leg
     * runs.
     */
    private String order_type;
    /**
     * Built in getAddJSonString as the sendTradeData order number followed by the reply's
     * posp_trace. It is the OrderDao key, it is printed on the slip, and it is blanked when the
     * order leg fails.
     */
    private String order_no;
    private PayInfo payInfo = null;// 支付数据
    /**
     * JSON text parsed into addtnl_data of the order message. If it is not valid JSON, the order
     * message is built without addtnl_data and pay_info.
     */
    private String addJsonString = null;
    /**
     * Selects the leg: true for the card payment, false for the order-platform upload.
     * tradeCompleteProcess sets it false, and the builder, encoder and parser below all branch on
     * it.
     */
    private boolean isTrade = true;

    private OrderInfo orderInfo = null;
    private OrderDao orderDao = null;

    /**
     * Set to true by doPrint just before the printer is requested; nothing in this class resets
     * it.
     */
    public Boolean DO_PRINT = false;    //判断是否进行打印

    /**
     * Reader picked in the constructor from the device name; it computes MACs and prints slips.
     */
    private AIPReaderInterface aipReader;
    public OrderPayTrade(String ip, int port, String certPath, String certPwd,
                         int tradeTimeout, AIPDeviceInfo deviceInfo, Context ctx, Handler handler) {
        super(ip, port, certPath, certPwd, tradeTimeout, deviceInfo, ctx, handler);
        orderInfo = new OrderInfo();
        // The factory is looked up by the device name, so deviceInfo must be non-null here.
        aipReader = AIPReaderFactoryManager.getFactory(deviceInfo.getName()).getAIPReaderInstance();
    }


    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setOrder_no(String order_no) {
        // Writes into sendTradeData, not into the order_no field; order_no is derived later from
        // this value plus the server's posp_trace.
        this.sendTradeData.setOrder_number(order_no);
    }

    public void setAddJsonString(String addJsonString) {
        this.addJsonString = addJsonString;
    }

    public void setTrade(boolean isTrade) {
        this.isTrade = isTrade;
    }

    public void setTrans_code(String trans_code) {
        this.sendTradeData.setTrans_code(trans_code);
    }

    public void setApp_ver(String app_ver) {
        this.sendTradeData.setApp_ver(app_ver);
    }

    @Override
    public void onGetDateTime(String dataAndTime) {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
        }
        // The first 8 characters of the reader string are stored as the date and the rest as the
        // time, so a 14-character value splits into 8 and 6 characters.
        this.sendTradeData.setPos_date(dataAndTime.substring(0, 8));
        this.sendTradeData.setPos_time(dataAndTime.substring(8));
        // Card waiting, magnetic or IC, starts only after the POS date and time are stored.
        waitingCard(AIPReaderListeners.WaitCardType.MAGNETIC_IC_CARD);
    }

    /**
     * 生成DATA报文
     *
     * @return
     */
    private String getJsonString() {
        String jsonString = new String();
        // Payment leg: the whole sendTradeData is serialized with fastjson after the current batch
        // number is stamped on it. sendDataToServer calls this method again, so its output must
        // match the bytes hashed in calculateMacToServer, and no request field may change between
        // the two calls.
        if (isTrade) {
            sendTradeData.setLBatchNo(AipGlobalParams.BATCHNO);
            jsonString = JSON.toJSONString(sendTradeData);
        } else {
            JSONObject outJson = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                outJson.put("json_data", getAddJSonString());
                // sign_code is the MD5 of a respaced copy of the inner object, while json_data
                // carries it unspaced. For example, {"a":1,"b":2} is hashed as { "a": 1, "b": 2 }.
                // getAddJSonString runs twice here and yields the same content as long as its
                // inputs stay fixed.
                String injsonStr = getAddJSonString().toString().replace("{", "{ ")
                        .replace(":", ": ").replace(",", ", ")
                        .replace("}", " }");
                // ByteUtils converts the respaced text to bytes, and Md5Util hashes them into the
                // value stored as sign_code.
                byte[] signSource = ByteUtils.getUTF8BytesFromGBKString(injsonStr);

                String sign_code = Md5Util.toMd5(signSource);
                Log.i(TAG, sign_code);
                outJson.put("sign_code", sign_code);

                jsonObject.put("mall_order_json", outJson);

                // The outer fields come from the request, which holds the trace incremented for
                // this leg. old_trace is the exception: it takes the trace from the payment reply.
                // trans_type is fixed to AipGlobalParams.HOSPITAL.
                jsonObject.put("pos_date", sendTradeData.getPos_date());
                jsonObject.put("pos_time", sendTradeData.getPos_time());
                jsonObject.put("psam_no", sendTradeData.getPsam_no());
                jsonObject.put("business_code", sendTradeData.getBusiness_code());
                jsonObject.put("os_category", sendTradeData.getOs_category());
                jsonObject.put("tradeOrinKey", sendTradeData.getTradeOrinKey());
                jsonObject.put("trans_type", AipGlobalParams.HOSPITAL); // 交易类型
                jsonObject.put("tradeOrin", sendTradeData.getTradeOrin());
                jsonObject.put("trace", sendTradeData.getTrace());
                jsonObject.put("amount", sendTradeData.getAmount());
                jsonObject.put("pan", sendTradeData.getPan());
                jsonObject.put("old_trace", recvTradeData.getTrace());
                jsonObject.put("member_no", sendTradeData.getMember_no());

                jsonString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonString;
    }

    /**
     * 生成addJson DATA报文
     *
     * @return
     */
    private JSONObject getAddJSonString() {
        JSONObject inJson = new JSONObject();
        try {
            inJson.put("merchant_id", recvTradeData.getMerchant_id());
            inJson.put("terminal_id", recvTradeData.getTerminal_id());
            inJson.put("order_type", order_type);
            // Recomputed on every call by appending posp_trace to the order number as text; for
            // example, "A100" and "0007" give "A1000007".
            order_no = sendTradeData.getOrder_number() + recvTradeData.getPosp_trace();
            inJson.put("order_no", order_no);
            // 处理addtnl_data
            JSONObject addJsonOb = new JSONObject(addJsonString);
            inJson.put("addtnl_data", addJsonOb);
            // 处理PayInfo
            JSONObject payJsonOb = new JSONObject(getPayString());
            inJson.put("pay_info", payJsonOb);
            Log.i(TAG, "order_no: " + order_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inJson;
    }

    private String getPayString() {
        // Each call replaces the payInfo field with a new object.
        payInfo = new PayInfo();
        payInfo.setTrans_amt(sendTradeData.getAmount());
        payInfo.setCurrcy_code(AipGlobalParams.MONEYTYPE);
        payInfo.setCard_no(sendTradeData.getPan());
        payInfo.setExp_date(sendTradeData.getExpire_date());
        payInfo.setReference(recvTradeData.getRetriRefNum());
        payInfo.setBank_code(recvTradeData.getBank_id());
        payInfo.setIns_id_cd(recvTradeData.getAcq_bank_id());
        // pay_info always carries trans_code "1011", whatever trans_code was set on sendTradeData.
        payInfo.setTrans_code("1011");
        payInfo.setMerchant_id(recvTradeData.getMerchant_id());
        payInfo.setTerminal_id(recvTradeData.getTerminal_id());
        // Appending through StringBuilder turns the reply's batch number and invoice into text,
        // whatever their declared type.
        payInfo.setBatch_no(new StringBuilder().append(recvTradeData.getlBatchNo()).toString());
        payInfo.setTerm_ssn(new StringBuilder().append(recvTradeData.getInvoice()).toString());
        // The transaction datetime is the reply's POS date followed directly by its POS time.
        String dataTime = new StringBuilder().append(recvTradeData.getPos_date()).toString();
        dataTime += recvTradeData.getPos_time();
        payInfo.setTrans_datetime(dataTime);
        return JSON.toJSONString(payInfo);
    }

    @Override
    protected void calculateMacToServer() {
        // 流水号+1
        AipGlobalParams.TRACE += 1;
        // The global trace counter was incremented just above, outside the try. Each call
        // therefore puts a new number into both invoice and trace before any JSON is built.
        try {
            sendTradeData.setInvoice(AipGlobalParams.TRACE);
            sendTradeData.setTrace(AipGlobalParams.TRACE);

            MessageDigest md5 = MessageDigest.getInstance("md5");
            byte[] md5Result = null;
            // The digest covers the same encoding sendDataToServer uses: GBK on the payment leg,
            // UTF-8 on the order leg.
            if (isTrade) {
                md5Result = md5.digest(getJsonString().getBytes("GBK"));
            } else {
                md5Result = md5.digest(getJsonString().getBytes("UTF-8"));
                // 保存数据到数据库
                orderInfo.setJsonString(getJsonString());
                orderInfo.setOrder_no(order_no);
                // tradeCompleteProcess depends on this assignment when it deletes the record after
                // a successful order reply.
                orderDao = new OrderDao(context);
                orderDao.addData(orderInfo);
            }

            // Folds the 16-byte MD5 into 8 bytes by XORing each byte of the first half with the
            // matching byte of the second half; for example, 0x12 and 0x34 give 0x26.
            byte[] macInput = new byte[8];
            for (int i = 0; i < 8; i++) {
                macInput[i] = (byte) (md5Result[i] ^ md5Result[i + 8]);
            }
            log("md5:" + ByteUtils.byteArray2HexString(md5Result));
            log("明文:" + ByteUtils.byteArray2HexString(macInput));
            // calMacStep is reset before the asynchronous MAC request. A successful result arrives
            // in onCalcMac, and reader errors go to proError.
            calMacStep = 0;
            aipReader.calculateMac(MposLibUtils.createCalculateMacParam((byte) 0x01, (byte) 0x00, macInput), new AIPReaderListeners.CalcMacListener() {

                @Override
                public void onError(int errCode, String errDesc) {
                    proError(errCode, errDesc);
                }

                @Override
                public void onCalcMacSucc(byte[] mac) {
                    onCalcMac(mac);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "生成MD5异常", e);
            // Each exception is reported through onReaderSocketFailed, using the description
            // looked up for its error code.
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000002"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getBytes(\"UTF-8\")异常", e);
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000001"));
        }
    }

    @Override
    protected void sendDataToServer() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("发送数据");
        }
        byte sendData[];
        try {
            // The charset follows the leg and matches the one used when the MAC digest was taken.
            String byteType = null;
            if (isTrade) {
                byteType = "GBK";
            } else {
                byteType = "UTF-8";
            }

            byte[] data;
            // toServerMac holds the reader's MAC; when it is null the JSON goes out with no
            // trailer. On the payment leg, the first 8 hex characters of the MAC are kept as
            // transCode, which setPrintContent prints; the order leg keeps the earlier transCode.
            if (toServerMac != null) {
                // 取MAC前8位作为交易码
                if (isTrade)
                    transCode = StringUtil.bytesToHexString(toServerMac, toServerMac.length).substring(0, 8);
                log("MAC:" + StringUtil.bytesToHexString(toServerMac, toServerMac.length));
                // 在报文后面接续mac
                byte[] macArr = toServerMac;
                // The JSON is rebuilt here rather than reused, and the MAC bytes follow it
                // directly.
                byte[] jsonData = getJsonString().getBytes(byteType);
                data = new byte[jsonData.length + macArr.length];
                System.arraycopy(jsonData, 0, data, 0, jsonData.length);
                System.arraycopy(macArr, 0, data, jsonData.length, macArr.length);
            } else {
                log("MAC is NULL");
                data = getJsonString().getBytes(byteType);
            }
            log("send json: " + getJsonString().length() + " chars");
            // The prefix holds the body length in two bytes, high byte first; for example, a
            // 300-byte body gives 0x01 0x2C. Only the low 16 bits of the length fit.
            byte datalength[] = new byte[2];
            datalength[0] = (byte) ((data.length & 0xFF00) >> 8);
            datalength[1] = (byte) (data.length & 0xFF);
            sendData = new byte[data.length + 2];
            System.arraycopy(datalength, 0, sendData, 0, datalength.length);
            System.arraycopy(data, 0, sendData, 2, data.length);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "待发送的数据格式错误", e);
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000001"));
            return;
        }
        // Sending is reached only when encoding succeeded; the return above skips it.
        sslSocketOperator.send(sendData);
    }

    @Override
    public void onDataReceived(byte[] data) {
        Log.i(TAG, "接收数据成功");
        // A frame is a 2-byte prefix, a JSON body and an 8-byte MAC, so anything under 10 bytes is
        // rejected.
        if (data == null || data.length < 8 + 2) {
            Log.e(TAG, "接收数据出错");
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000008"));
            return;
        }
        try {
            // 待解析的jsonData
            byte[] jsonData = new byte[data.length - 8 - 2];
            // The last 8 bytes are kept in fromServerMac, and the body lies between the prefix and
            // those bytes; for example, a 110-byte frame yields 100 JSON bytes.
            fromServerMac = new byte[8];
            // 获取服务器返回的mac，用于检测
            System.arraycopy(data, data.length - 8, fromServerMac, 0,
                    fromServerMac.length);
            // 获取返回的jsondata
            System.arraycopy(data, 2, jsonData, 0, jsonData.length);
            if (isTrade) {
                // ISO8859-1 maps each byte to exactly one character. The text fields below can
                // therefore be turned back into their raw bytes and decoded again.
                String resultStr = new String(jsonData, "ISO8859-1");
                log("receive json: " + resultStr.length() + " chars");
                // On the payment leg, recvTradeData is replaced by the parsed reply.
                recvTradeData = JSON.parseObject(resultStr, JsonTradeData.class);
                // 防止乱码
                if (recvTradeData.getMerchant_name() != null) {
                    // The merchant name is decoded again as UTF-8, while the transaction, bank and
                    // return description texts below are decoded again as GBK.
                    byte[] merchantNameBytes = recvTradeData.getMerchant_name().getBytes("ISO8859-1");
                    log("merchantNameBytes:" + ByteUtils.byte2hex(merchantNameBytes));
                    String merchantName = new String(merchantNameBytes, "UTF-8");
                    log("merchantName:" + merchantName);
                    recvTradeData.setMerchant_name(merchantName);
                }
                if (recvTradeData.getTrans_name() != null) {
                    byte[] transNameBytes = recvTradeData.getTrans_name().getBytes("ISO8859-1");
                    log("transNameBytes:" + ByteUtils.byte2hex(transNameBytes));
                    String transName = new String(transNameBytes, "GBK");
                    log("transName:" + transName);
                    recvTradeData.setTrans_name(transName);
                }
                if (recvTradeData.getBank_name() != null) {
                    byte[] bankNameBytes = recvTradeData.getBank_name().getBytes("ISO8859-1");
                    log("bankNameBytes:" + ByteUtils.byte2hex(bankNameBytes));
                    String bankName = new String(bankNameBytes, "GBK");
                    log("bankName:" + bankName);
                    recvTradeData.setBank_name(bankName);
                }
                if (recvTradeData.getReturn_describe() != null) {
                    byte[] returnDescribeBytes = recvTradeData.getReturn_describe().getBytes("ISO8859-1");
                    log("returnDescribeBytes:" + ByteUtils.byte2hex(returnDescribeBytes));
                    String returnDescribe = new String(returnDescribeBytes, "GBK");
                    log("returnDescribe:" + returnDescribe);
                    recvTradeData.setReturn_describe(returnDescribe);
                }
            } else {
                String resultStr = new String(jsonData, "ISO8859-1");
                log("receive json: " + resultStr.length() + " chars");
                // On the order leg only fields of the existing recvTradeData are updated.
                // return_code is required, because getString throws when a key is missing and the
                // catch below then reports a receive error.
                JSONObject json = new JSONObject(resultStr);
                // 订单平台的返回码
                recvTradeData.setReturn_code(json.getString("return_code"));
                // These checks test values left over from the payment reply. When one is set, the
                // matching key must be present in this reply, or getString throws.
                if (recvTradeData.getTrans_name() != null) {
                    byte[] transNameBytes = json.getString("trans_name").getBytes("ISO8859-1");
                    log("transNameBytes:" + ByteUtils.byte2hex(transNameBytes));
                    String transName = new String(transNameBytes, "GBK");
                    log("transName:" + transName);
                    recvTradeData.setTrans_name(transName);
                }

                if (recvTradeData.getReturn_describe() != null) {
                    byte[] returnDescribeBytes = json.getString("return_describe").getBytes("ISO8859-1");
                    log("returnDescribeBytes:" + ByteUtils.byte2hex(returnDescribeBytes));
                    String returnDescribe = new String(returnDescribeBytes, "GBK");
                    log("returnDescribe:" + returnDescribe);
                    recvTradeData.setReturn_describe(returnDescribe);
                }
            }
            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("接收成功");
            }
            // When a MAC check is needed, it runs over the body without the prefix and the
            // trailing MAC.
            if (isNeedCalMac()) {
                calculateMacFromServer(jsonData);
            } else {
                onReaderSocketSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "接收数据出错", e);
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000008"));
        }
    }

    @Override
    protected void onReaderSocketSuccess() {
        // An IC-card payment finishes the EMV flow first. An IC-card order reply goes straight to
        // tradeCompleteProcess, and any other card type takes onTradeComplete.
        if (cardType == AIPReaderListeners.CardType.IC_CARD) {
            if (isTrade) {
                emvComplete();
            } else {
                /**
                 * 处理得到的数据包
                 */
                tradeCompleteProcess(recvTradeData.getReturn_code());
            }
        } else {
            onTradeComplete();
        }
    }

    @Override
    protected void tradeCompleteProcess(String serverReturnCode) {
        // Builds a result shared by both legs: the return code is mapped through ServerCode, card,
        // amount, ids and reference come from the reply, and the trace number comes from the
        // request.
        serverCode = new ServerCode();
        String resDes = serverCode.getCodeDesc(serverReturnCode);
        tradeResult = new TradeResult();
        tradeResult.setTransactionType(tradeType);
        tradeResult.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
        tradeResult.setServerReturnCode(serverReturnCode);
        tradeResult.setPayPan(recvTradeData.getPan());
        tradeResult.setAmount(recvTradeData.getAmount());
        tradeResult.setMerchant_id(recvTradeData.getMerchant_id());
        tradeResult.setTerminal_id(recvTradeData.getTerminal_id());
        tradeResult.setTraceNumber(sendTradeData.getTrace());
        tradeResult.setRetriRefNumber(recvTradeData.getRetriRefNum());
        tradeResult.setInvoice(recvTradeData.getInvoice());
        tradeResult.setTrace(new StringBuilder().append(recvTradeData.getTrace()).toString());
        // isTrade is cleared before the code is checked, so even a failed payment reply leaves the
        // object in the order state.
        if (isTrade) {
            isTrade = false;
            if (serverReturnCode.equals("00")) {
                // This object is made the socket listener again, and the order message is MACed
                // and sent over the same connection without disconnecting first.
                sslSocketOperator.setSocketOperatorListener(this);
                if (mOnTradeProgressListener != null) {
                    mOnTradeProgressListener.onTradeProgress("向订单平台发送订单信息");
                }
                // 清空订单缓存
                OrderSharedPrefereces prefereces = new OrderSharedPrefereces(
                        context);
                prefereces.clearData();
                calculateMacToServer();
            } else {
                // A "96" reply, or one containing "卡片拒绝", marks the result for voiding and shows
                // the raw code; any other code shows the mapped description.
                if (serverReturnCode.equalsIgnoreCase("96")
                        || serverReturnCode.indexOf("卡片拒绝") != -1) {
                    tradeResult.setNeedVoid(true);
                    tradeResult.setResultDescription(serverReturnCode);
                } else {
                    tradeResult.setNeedVoid(false);
                    tradeResult.setResultDescription(resDes);
                }
                tradeResult.setFailedDescription(null);
                // The payment leg ends here: the busy flag is cleared, the connection is dropped
                // and the result is reported without printing.
                AipGlobalParams.isTradeProcess = false;
                disconnectServer();
                if (mOnTradeFinishListener != null) {
                    mOnTradeFinishListener.onTradeResult(tradeResult);
                }
            }
        } else {
            // Order leg: the type becomes HOSPITAL and a slip is printed whatever the reply;
            // onPrint then reports the result.
            tradeResult.setTransactionType(AipGlobalParams.HOSPITAL);
            tradeResult.setResultDescription(resDes);
            if (serverReturnCode.equals("00")) {
                tradeResult.setTradedate(recvTradeData.getHost_date());
                tradeResult.setTradetime(recvTradeData.getHost_time());
                // orderDao was assigned when the order message was built, and the stored record is
                // removed only on success.
                orderDao.deleteData(order_no);
                doPrint();
            } else {
                tradeResult.setNeedVoid(false);
                tradeResult.setFailedDescription(null);
                // With order_no blank, the slip still shows the order number label but with an
                // empty value, because setPrintContent leaves that line out only for null.
                order_no = "";
                // 自动打印
                doPrint();
            }
        }
    }

    @Override
    protected void tradeFailedProcess(String errorInfo) {
        // The first failure during an IC-card trade stores the error text and stops EMV. A later
        // call, with tradeException already set, takes the reporting branch below.
        if (!tradeException
                && cardType == AIPReaderListeners.CardType.IC_CARD) {
            tradeException = true;
            this.errorInfo = errorInfo;
            emvStop();
        } else {
            tradeResult = new TradeResult();
            if (isTrade) {
                tradeResult.setTransactionType(AipGlobalParams.HOSPITAL_CONSUME);
            } else {
                tradeResult.setTransactionType(AipGlobalParams.HOSPITAL);
            }
            tradeResult.setResultType(TradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
            tradeResult.setServerReturnCode(null);
            if (isTrade) {
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription("交易失败," + errorInfo);
            } else {
                // On the order leg the card payment has already gone through. The result says so,
                // and order_no is blanked before the slip is printed.
                order_no = "";
                tradeResult.setFailedDescription("交易已成功," + "发往订单保存数据失败," + errorInfo);
                tradeResult.setResultDescription("交易已成功," + "发往订单保存数据失败");
            }

            // Voiding is requested only on the payment leg and only when the error text mentions a
            // send or receive failure; any other error clears it.
            if (errorInfo.indexOf("发送数据失败") != -1
                    || errorInfo.indexOf("接收数据失败") != -1) {
                if (isTrade) {
                    tradeResult.setNeedVoid(true);
                }
            } else {
                tradeResult.setNeedVoid(false);
            }
            tradeResult.setTraceNumber(sendTradeData.getTrace());
            AipGlobalParams.isTradeProcess = false;
            disconnectServer();
            if (mOnTradeFinishListener != null) {
                mOnTradeFinishListener.onTradeFailed(tradeResult);
            }
            // 清除mOnTradeFinishListener
            clearListeners();
            // 支付已成功:结果报告之后打印签购单
            if (!isTrade) {
                // Printing starts only after the failure has been reported and the listeners
                // cleared.
                doPrint();
            }
        }
    }

    /**
     * TC/脚本上送成功后，根据emvCompleteResult处理交易结果
     */
    @Override
    public void onEmvTcUploadSuccess(String respCode) {
        // On the order leg the connection is dropped before the result is handled.
        if (!isTrade) {
            disconnectServer();
        }
        log("TC/脚本上送成功");
        // A "00" reply whose EMV completion was not approved goes through tradeCompleteProcess
        // with the FF00020E description. A null recvTradeData, a non-"00" reply or an approved
        // completion finishes through onTradeComplete.
        if (recvTradeData != null &&
                recvTradeData.getReturn_code().equalsIgnoreCase("00")) {
            if (emvCompleteResult.getAc() != MPosAIPEMVCompleteResult.AC.AC_APPROVE) {
                log("onEMVComplete AC.AC_DENIAL");
                tradeCompleteProcess(TradeErrorCode.getErrorDesc("FF00020E"));
            } else
                onTradeComplete();
        } else {
            onTradeComplete();
        }
    }

    /**
     * Reads the stored device capability. If the device can print, it requests the printer, builds
     * the slip and prints it, with success leading to onPrint and errors to proError. If it cannot
     * print, it calls onPrint directly.
     */
    private void doPrint() {
        // 判断是否支持打印
        if (AipSharedPreferences.getInstance(getContext()).getMPosDeviceInfo().getCapability()
                .isSupportPrint()) {
            // 打印前进行请求打印机响应
            DO_PRINT = true;
            // mOnRequestPrintListener is called without a null check, so it must be set before any
            // print.
            mOnRequestPrintListener.requestPrint();
            ArrayList<MPosAIPPrintLine> printData = new ArrayList<MPosAIPPrintLine>();
            setPrintContent(printData, PAGE, order_no);
            // The number of copies comes from the page count stored in AipSharedPreferences.
            aipReader.print(AipSharedPreferences.getInstance(context).getPageCount(), printData,
                    PRINT_TIMEOUT,
                    new AIPReaderListeners.PrintListener() {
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
            // 不支持打印
            log("不支持打印");
            onPrint();
        }
    }

    @Override
    public void onPrint() {
        // Ends the trade: clears the global busy flag, disconnects, calls finishTrade, gives
        // tradeResult to the finish listener, then clears the listeners.
        AipGlobalParams.isTradeProcess = false;
        disconnectServer();
        this.finishTrade();
        if (mOnTradeFinishListener != null) {
            mOnTradeFinishListener.onTradeResult(tradeResult);
        }
        clearListeners();
    }


    @Override
    public void onPutPaperComplete() {
        // After paper is loaded, the whole print is retried and the slip is rebuilt.
        doPrint();
    }

    /**
     * Appends the slip lines to printData in printing order; each line has an alignment, font,
     * page tag and text. A null orderNumber leaves out both order lines.
     */
    public void setPrintContent(
            ArrayList<MPosAIPPrintLine> printData, int page, String orderNumber) {
        // The two stub headings are tagged with pages 1 and 2, while every other line uses the
        // page argument.
        MPosAIPPrintTextLine merchantT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) 1,
                "商户存根");
        printData.add(merchantT);
        MPosAIPPrintTextLine consumerT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) 2,
                "持卡人存根");
        printData.add(consumerT);

        // logo
        MPosAIPPrintTextLine logo = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.MID,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "logo1");
        printData.add(logo);

        // merchant name
        MPosAIPPrintTextLine merchantNameT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "商户名称(MERCHANT NAME):");
        printData.add(merchantNameT);
        String merchantNameL, merchantNameF;
        if (recvTradeData.getMerchant_name() != null) {

            int length = recvTradeData.getMerchant_name().length();
            // Names longer than 12 characters are split over two double-size lines; for example, a
            // 20-character name prints as 12 and then 8 characters. A null name prints only its
            // label.
            if (length > 12) {
                merchantNameL = recvTradeData.getMerchant_name().substring(0, 12);
                merchantNameF = recvTradeData.getMerchant_name().substring(12, length);
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
                        MPosAIPPrintLine.AlignPosition.LEFT,
                        MPosAIPPrintLine.Font.ZOME2X2,
                        (byte) page,
                        merchantNameL);
                printData.add(merchantNameVL);
                MPosAIPPrintTextLine merchantNameVR = new MPosAIPPrintTextLine(
                        MPosAIPPrintLine.AlignPosition.LEFT,
                        MPosAIPPrintLine.Font.ZOME2X2,
                        (byte) page,
                        merchantNameF);
                printData.add(merchantNameVR);
            } else {
                merchantNameL = recvTradeData.getMerchant_name();
                MPosAIPPrintTextLine merchantNameVL = new MPosAIPPrintTextLine(
                        MPosAIPPrintLine.AlignPosition.LEFT,
                        MPosAIPPrintLine.Font.ZOME2X2,
                        (byte) page,
                        merchantNameL);
                printData.add(merchantNameVL);
            }
        }

        // merchant no
        MPosAIPPrintTextLine merchantNoT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "商户编码(MERCHANT NO):");
        printData.add(merchantNoT);
        MPosAIPPrintTextLine merchantNoV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                recvTradeData.getMerchant_id());
        printData.add(merchantNoV);

        // 终端编号，操作号

        MPosAIPPrintTextLine terminalT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "终端编码(TERMINAL NO):   操作号(OPERATOR NO):");
        printData.add(terminalT);
        MPosAIPPrintTextLine terminalV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                new StringBuilder().append(recvTradeData.getTerminal_id())
                        .append("     0001").toString());
        printData.add(terminalV);

        // 卡号
        MPosAIPPrintTextLine cardnoT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "卡号(CARD NO):");
        printData.add(cardnoT);
        MPosAIPPrintTextLine cardnoV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                CommUtil.formatCard(recvTradeData.getPan()));
        printData.add(cardnoV);

        // 发卡机构，收单机构
        MPosAIPPrintTextLine bankT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "发卡机构(ISSUER):        收单机构(ACQUIRE):");
        printData.add(bankT);

        MPosAIPPrintTextLine bankV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                new StringBuilder().append(recvTradeData.getBank_name())
                        .append("     ")
                        .append(recvTradeData.getAcq_bank_id()).toString());
        printData.add(bankV);

        // 交易类别
        MPosAIPPrintTextLine transTypeT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "交易类别(TRANS TYPE):");
        printData.add(transTypeT);
        MPosAIPPrintTextLine transTypeV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                recvTradeData.getTrans_name());
        printData.add(transTypeV);

        // 时间
        MPosAIPPrintTextLine dateT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "日期/时间(DATE/TIME):");
        printData.add(dateT);
        // If either host value fails to parse, the date line is skipped but its label stays.
        try {
            MPosAIPPrintTextLine dateV = new MPosAIPPrintTextLine(
                    MPosAIPPrintLine.AlignPosition.LEFT,
                    MPosAIPPrintLine.Font.ZOME2X2,
                    (byte) page,
                    new StringBuilder()
                            .append(DateUtil.formatDate(
                                    DateUtil.convertStringToDate(
                                            recvTradeData.getHost_date(), "yyyyMMdd"), "yyyy/MM/dd"))
                            .append(" ")
                            .append(DateUtil.formatDate(
                                    DateUtil.convertStringToDate(
                                            recvTradeData.getHost_time(), "HHmmss"), "HH:mm:ss"))
                            .toString());
            printData.add(dateV);
        } catch (ParseException e) {
            log("日期转换错误");
            e.printStackTrace();
        }

        // 有效期：
        MPosAIPPrintTextLine expT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "有效期(EXP DATE):");
        printData.add(expT);
        // An expiry of at least 4 characters prints its first two and next two characters with a
        // slash between them, so "1234" becomes "12/34". A null or shorter value prints empty.
        String expData = recvTradeData.getExpire_date();
        MPosAIPPrintTextLine expV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                expData == null || expData.length() < 4 ? "" : new StringBuilder().append(expData.substring(0, 2))
                        .append("/").append(expData.substring(2, 4)).toString());
        printData.add(expV);

        if (orderNumber != null) {
            MPosAIPPrintTextLine orderT = new MPosAIPPrintTextLine(
                    MPosAIPPrintLine.AlignPosition.LEFT,
                    MPosAIPPrintLine.Font.NORMAL,
                    (byte) page,
                    "订单号(ORDER NUMBER):");
            printData.add(orderT);
            MPosAIPPrintTextLine orderV = new MPosAIPPrintTextLine(
                    MPosAIPPrintLine.AlignPosition.LEFT,
                    MPosAIPPrintLine.Font.ZOME2X2,
                    (byte) page,
                    orderNumber);
            printData.add(orderV);
        }

        // 批次号：
        MPosAIPPrintTextLine batchT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "批次号(BATCH NO):        凭证号(VOUCHER NO):");
        printData.add(batchT);
        MPosAIPPrintTextLine batchV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                new StringBuilder()
                        .append(com.norvedex.utils.StringUtil.intForString(sendTradeData.getlBatchNo(), 6))
                        .append("       ")
                        .append(com.norvedex.utils.StringUtil.intForString(sendTradeData.getTrace(), 6))
                        .toString());
        printData.add(batchV);

        // 参考号：
        MPosAIPPrintTextLine referT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "参考号(REFER NO):");
        printData.add(referT);
        MPosAIPPrintTextLine referV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                recvTradeData.getRetriRefNum());
        printData.add(referV);

        // 金额
        MPosAIPPrintTextLine amountT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.LEFT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "金额(AMOUNT):");
        printData.add(amountT);
        // The amount goes through CommUtil.recoverAmount and is printed centred with the prefix
        // "RMB ".
        MPosAIPPrintTextLine amountV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.MID,
                MPosAIPPrintLine.Font.ZOME2X2,
                (byte) page,
                "RMB " + CommUtil.recoverAmount(recvTradeData.getAmount()));
        printData.add(amountV);

        // 持卡人签名
        MPosAIPPrintTextLine signT = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.MID,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "持卡人签名(CARDHOLDER SIGNATURE)");
        printData.add(signT);
        // Without a captured signature image, two blank lines leave room to sign by hand;
        // otherwise the image is printed centred.
        if (getSignJbgImage().length == 0) {
            MPosAIPPrintTextLine blank = new MPosAIPPrintTextLine(
                    MPosAIPPrintLine.AlignPosition.LEFT,
                    MPosAIPPrintLine.Font.NORMAL,
                    (byte) page,
                    "                ");
            printData.add(blank);
            printData.add(blank);
        } else {
            MPosAIPPrintElecSignCache signV = new MPosAIPPrintElecSignCache(
                    MPosAIPPrintLine.AlignPosition.MID,
                    (byte) page, getSignJbgImage());
            printData.add(signV);
        }

        MPosAIPPrintTextLine tranCodeV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.RIGHT,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                transCode.toUpperCase());
        printData.add(tranCodeV);

        // 持卡人确认信息
        MPosAIPPrintTextLine sureV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.MID,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "本人确认以上交易，同意将其记入本卡账户");
        printData.add(sureV);
        MPosAIPPrintTextLine sureEngV = new MPosAIPPrintTextLine(
                MPosAIPPrintLine.AlignPosition.MID,
                MPosAIPPrintLine.Font.NORMAL,
                (byte) page,
                "I ACKNOWLEDGE SATISFATORY RECEIPT OF RELATIVE GOODS SERVICES");
        printData.add(sureEngV);

    }
}
