/*
 * Runs a single request and response exchange with a server over an SSL socket, with the option of
 * guarding both directions with a MAC computed by a card reader. A subclass fills sendTradeData
 * and calls connectServer. onConnected then either goes through calculateMacToServer and the
 * reader to onCalcMac before sendDataToServer, or sends at once. onDataSent starts the receive.
 * onDataReceived parses the reply and then either verifies its MAC through calculateMacFromServer
 * and onCalcMac or reports success. calMacStep is the shared state that tells onCalcMac which
 * phase the reader result belongs to, and every failure ends in onReaderSocketFailed with a
 * looked-up error description.
 */
package com.norvedex.trade;

import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.utils.ByteUtils;
import com.norvedex.utils.MposLibUtils;
import com.alibaba.fastjson.JSON;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.network.ISocketOperatorListener;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public abstract class ReaderSocketBase implements ISocketOperatorListener {
    protected String TAG = "ReaderSocketBase";
    protected SSLSocketOperator sslSocketOperator;
    protected TradeInterfaces.OnTradeProgressListener mOnTradeProgressListener;
    // 交易返回的数据
    protected JsonTradeData recvTradeData;
    /**
     * Outgoing payload: it is serialized to JSON both for the MAC digest and for the wire, so any
     * field changed after the MAC is computed would not be covered by it.
     */
    protected JsonTradeData sendTradeData;

    /**
     * The default reader comes from the factory keyed "M35", and the two-argument constructor
     * replaces it.
     */
    private AIPReaderInterface aipReaderInterface = AIPReaderFactoryManager.getFactory("M35").getAIPReaderInstance();
    /**
     * Last 8 bytes of the most recent received frame, kept so onCalcMac can compare them with the
     * MAC the reader computes over the payload.
     */
    protected byte[] fromServerMac;
    protected byte[] toServerMac;
    /**
     * Holds CAL_MAC_OUT_DATA or CAL_MAC_IN_DATA. It is set just before each reader call, so only
     * one MAC calculation can be in flight at a time.
     */
    protected int calMacStep;
    protected static final int CAL_MAC_OUT_DATA = 0;
    protected static final int CAL_MAC_IN_DATA = 1;
    /**
     * First 8 hex characters (the first 4 bytes) of the outgoing MAC. It is set only when a MAC is
     * attached.
     */
    protected String  transCode;

    /**
     * Leaves the socket operator and both trade data objects null, and registers no socket
     * listener.
     */
    public ReaderSocketBase(){}

    public ReaderSocketBase(AIPReaderInterface aipReaderInterface_,SSLSocketOperator sslSocketOperator_){
        aipReaderInterface = aipReaderInterface_;
        sslSocketOperator = sslSocketOperator_;
        recvTradeData = new JsonTradeData();
        sendTradeData = new JsonTradeData();
        // Registering this object means connect, send, receive and error callbacks from the socket
        // all arrive in this class's listener methods.
        sslSocketOperator.setSocketOperatorListener(this);
    }

    public ReaderSocketBase(SSLSocketOperator sslSocketOperator_){
        sslSocketOperator = sslSocketOperator_;
        recvTradeData = new JsonTradeData();
        sendTradeData = new JsonTradeData();
        sslSocketOperator.setSocketOperatorListener(this);
    }

    protected abstract boolean isNeedCalMac();
    public void setOnTradeProgressListener(TradeInterfaces.OnTradeProgressListener onTradeProgressListener) {
        mOnTradeProgressListener = onTradeProgressListener;
    }

    protected void connectServer() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("连接服务器");
        }
        sslSocketOperator.connect();
    }

    /**
     * Bumps the shared global TRACE before building the digest, so each MAC'd request carries a
     * fresh trace and invoice number inside the signed JSON.
     */
    protected void calculateMacToServer(){
        log("calculateMac");
        try {
            AipGlobalParams.TRACE++;

            sendTradeData.setInvoice(AipGlobalParams.TRACE);
            sendTradeData.setTrace(AipGlobalParams.TRACE);
            sendTradeData.setLBatchNo(AipGlobalParams.BATCHNO);

            String json = JSON.toJSONString(sendTradeData);
            MessageDigest md = MessageDigest.getInstance("md5"); //工厂模式构建
            byte[] srcMac = md.digest(json.getBytes("GBK")); //MD5摘要

            // Folds the 16-byte MD5 into 8 bytes by XORing the first half with the second, e.g.
            // 0x12 at byte 0 and 0x34 at byte 8 give m[0] = 0x26.
            byte[] m = new byte [8];

            for (int j = 0; j < 8; j++) {
                m[j] = (byte)(srcMac[j] ^srcMac[j+8]);
            }

            log("md5:" + ByteUtils.byteArray2HexString(srcMac));
            log("明文:" + ByteUtils.byteArray2HexString(m));
            // Must be set before calling the reader so the asynchronous result in onCalcMac goes
            // to sendDataToServer.
            calMacStep = CAL_MAC_OUT_DATA;
            aipReaderInterface
                    .calculateMac(MposLibUtils.createCalculateMacParam(
                                    (byte) 0x01, (byte) 0x00, m),
                            new AIPReaderListeners.CalcMacListener() {
                                @Override
                                public void onError(int i, String s) {
                                    onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000002"));
                                }

                                @Override
                                public void onCalcMacSucc(byte[] bytes) {
                                    onCalcMac(bytes);
                                }
                            });

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "生成MAC异常", e);
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000002"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getBytes(\"GBK\")异常", e);
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000001"));
        }
    }

    /**
     * Builds the frame as a 2-byte big-endian length, then the GBK JSON, then the MAC bytes when
     * one was computed.
     */
    protected void sendDataToServer(){
        if(mOnTradeProgressListener!=null){
            mOnTradeProgressListener.onTradeProgress("发送数据");
        }
        String msg = JSON.toJSONString(sendTradeData);
        log("send json: " + msg.length() + " chars");

        byte[] sendDataBytes;
        try {
            if(toServerMac!=null){
                String macStr = StringUtil.bytesToHexString(toServerMac, toServerMac.length);
                transCode = macStr.substring(0,8);
                /**
                 * 通讯数据加密后的密文的校验，防串改用
                 */
                log("MAC:" + macStr);
                log("transCode:" + transCode);
                byte[] macs = toServerMac;
                byte[] msgBytes = msg.getBytes("GBK");
                // The MAC goes after the JSON bytes, which is the trailing position onDataReceived
                // expects on replies.
                byte[] bytSrc = new byte[macs.length + msgBytes.length];
                System.arraycopy(msgBytes, 0, bytSrc, 0, msgBytes.length);//第一个数组的内存复制
                System.arraycopy(macs, 0, bytSrc, msgBytes.length, macs.length);//第二个数组的内存复制
                sendDataBytes = bytSrc;
            }else{
                log("MAC is NULL");
                sendDataBytes = msg.getBytes("GBK");

            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "待发送的数据格式错误", e);
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000001"));
            return;
        }
        // 拼接通讯包长度
        byte[] bLength = new byte[2];
        // Only the low 16 bits of the length are written. For example, 300 JSON bytes plus an
        // 8-byte MAC give 308 = 0x0134, so the header is 0x01 0x34.
        bLength[0] = (byte) (sendDataBytes.length >> 8 & 0xff);
        bLength[1] = (byte) (sendDataBytes.length & 0xff);
        byte[] sendData = new byte[sendDataBytes.length + bLength.length];

        System.arraycopy(bLength, 0, sendData, 0, bLength.length);
        System.arraycopy(sendDataBytes, 0, sendData, bLength.length, sendDataBytes.length);

        sslSocketOperator.send(sendData);
    }

    protected void recvDataFromServer(){
        if(mOnTradeProgressListener!=null){
            mOnTradeProgressListener.onTradeProgress("接收数据");
        }
        sslSocketOperator.recv();
    }

    protected abstract void onReaderSocketSuccess();

    protected abstract void onReaderSocketFailed(String tradeErrorDesc);

    /**
     * Digests the raw payload bytes as received, before any field re-decoding, and folds them to 8
     * bytes the same way as the outgoing MAC. The reader result is then checked in onCalcMac.
     */
    protected void calculateMacFromServer(byte[] serverData){
        // 计算服务器发送的数据的MAC和服务器MAC比较
        log("calculateServerMac");
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            byte[] srcMac = md.digest(serverData);

            byte[] m = new byte [8];
            for (int j = 0; j < 8; j++) {
                m[j] = (byte)(srcMac[j] ^srcMac[j+8]);
            }

            String macStr = ByteUtils.byteArray2HexString(srcMac);
            log("mac:" + macStr);
            log("明文:" + ByteUtils.byteArray2HexString(m));
            if(mOnTradeProgressListener!=null){
                mOnTradeProgressListener.onTradeProgress("验证数据");
            }
            // Routes the reader's asynchronous result to the comparison branch of onCalcMac.
            calMacStep = CAL_MAC_IN_DATA;
            aipReaderInterface
                    .calculateMac(MposLibUtils.createCalculateMacParam(
                                    (byte) 0x01, (byte) 0x00, m),
                            new AIPReaderListeners.CalcMacListener() {
                                @Override
                                public void onError(int i, String s) {
                                    onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000009"));
                                }

                                @Override
                                public void onCalcMacSucc(byte[] mac) {
                                    onCalcMac(mac);
                                }
                            });
        } catch (NoSuchAlgorithmException e) {
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000006"));
            Log.e(TAG, "计算服务器MAC数据出错", e);
        }
    }

    protected void disconnectServer(){
        sslSocketOperator.disconnect();
    }

    /**
     * Callback target for both reader MAC requests, and it relies on calMacStep having been set
     * just before the matching request.
     */
    public void onCalcMac(byte[] mac) {
        switch (calMacStep){
            case CAL_MAC_OUT_DATA:
                toServerMac = mac;
                sendDataToServer();
                break;
            case CAL_MAC_IN_DATA:
                // Arrays.equals needs the same length and bytes, so the reader's MAC must be
                // exactly the 8 bytes taken from the frame.
                if (Arrays.equals(mac,fromServerMac)) {
                    onReaderSocketSuccess();
                }else {
                    onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000009"));
                }
                break;
        }
    }

    @Override
    public void onConnected() {
        // The subclass decides whether both directions are MAC-protected. The same flag is checked
        // again on receive, so a request and its reply are treated alike.
        if(isNeedCalMac()){
            calculateMacToServer();
        }else{
            sendDataToServer();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDataSent(byte[] bytes) {
        if(mOnTradeProgressListener!=null){
            mOnTradeProgressListener.onTradeProgress("发送数据成功");
        }
        // Receiving starts only after the send is confirmed, which keeps the exchange strictly
        // request then reply.
        recvDataFromServer();
    }

    @Override
    public void onDataReceived(byte[] data) {
        Log.i(TAG, "接收数据成功");
        try {
            byte[] serverData;
            // Expects a 2-byte header, the payload and an 8-byte MAC. A 110-byte frame gives a
            // 100-byte payload at offsets 2 to 101 and the MAC at 102 to 109. Frames shorter than
            // 10 bytes throw and end in the catch below.
            serverData = new byte[data.length - 8 - 2];
            // 提取出服务端返回的MAC
            fromServerMac = new byte[8];
            System.arraycopy(data, data.length - 8, fromServerMac, 0, fromServerMac.length);
            // 提取出真正的服务端返回的数据
            System.arraycopy(data, 2, serverData, 0, serverData.length);

            String json;
            // ISO-8859-1 maps each byte to one char, so text fields can later be turned back into
            // their exact original bytes and re-decoded with the right charset.
            json = new String(serverData, "ISO8859-1");
            log("receive json: " + json.length() + " chars");
            byte[] tmp = json.getBytes("ISO8859-1");
            log("recovery bytes:" + tmp.length);

            recvTradeData = JSON.parseObject(json, JsonTradeData.class);
            byte[] nameBytes;
            if(recvTradeData.getMerchant_name()!=null){
                // 转码处理 ISO8859-1 -> UTF-8
                nameBytes = recvTradeData.getMerchant_name().getBytes("ISO8859-1");
                log("merchantNameBytes:" + ByteUtils.byte2hex(nameBytes));
                String merchant_name = new String(nameBytes, "UTF-8");
                log("merchantName:" + merchant_name);
                recvTradeData.setMerchant_name(merchant_name);
            }
            if(recvTradeData.getTrans_name()!=null){
                // 转码处理 ISO8859-1 -> GBK
                nameBytes = recvTradeData.getTrans_name().getBytes("ISO8859-1");
                log("transNameBytes:" + ByteUtils.byte2hex(nameBytes));
                String trans_name = new String(nameBytes, "GBK");
                log("transName:" + trans_name);
                recvTradeData.setTrans_name(trans_name);
            }

            if(recvTradeData.getBank_name()!=null){
                // 转码处理 ISO8859-1 -> GBK
                nameBytes = recvTradeData.getBank_name().getBytes("ISO8859-1");
                log("bankNameBytes:" + ByteUtils.byte2hex(nameBytes));
                String bank_name = new String(nameBytes, "GBK");
                log("bankName:" + bank_name);
                recvTradeData.setBank_name(bank_name);
            }
            if(recvTradeData.getReturn_describe()!=null){
                // 转码处理 ISO8859-1 -> GBK
                nameBytes = recvTradeData.getReturn_describe().getBytes("ISO8859-1");
                log("returnDescribeBytes:" + ByteUtils.byte2hex(nameBytes));
                String return_describe = new String(nameBytes, "GBK");
                log("returnDescribe:" + return_describe);
                recvTradeData.setReturn_describe(return_describe);
            }

            if(recvTradeData.getHolder_name()!=null){
                // 转码处理 ISO8859-1 -> UTF-8
                nameBytes = recvTradeData.getHolder_name().getBytes("ISO8859-1");
                log("returnDescribeBytes:" + ByteUtils.byte2hex(nameBytes));
                String holder_name = new String(nameBytes, "UTF-8");
                log("returnDescribe:" + holder_name);
                recvTradeData.setHolder_name(holder_name);
            }

            if(mOnTradeProgressListener!=null){
                mOnTradeProgressListener.onTradeProgress("接收成功");
            }
            // MAC verification runs on serverData, the undecoded payload, so the charset fix-ups
            // above do not affect it.
            if(isNeedCalMac()){
                calculateMacFromServer(serverData);
            }else{
                onReaderSocketSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "接收数据出错", e);
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000008"));
        }
    }

    @Override
    public void onError(SocketOperatorError socketOperatorError) {
        // Clears the global order-sent flag before mapping the socket error kind to an error
        // description. Error kinds other than connect and send failures share the last
        // description.
        AipGlobalParams.isSendOrderInfo=false;
        if (socketOperatorError == SocketOperatorError.CONNECTED_FIAILED) {
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000000"));
        } else if (socketOperatorError == SocketOperatorError.SEND_FAILED) {
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000003"));
        } else {
            onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000007"));
        }
    }

    protected void log(String msg){
        Log.d(TAG, msg);
    }

    protected void logv(String msg){
        Log.v(TAG, msg);
    }

}
