/*
 * Uploads one stored order record to the server over a socket, protecting it with a MAC computed
 * by the card reader in both directions. startSend loads the order and connects.
 * calculateMacToServer increments the global trace, XORs the two halves of an MD5 of the JSON into
 * 8 bytes and asks the reader for a MAC. onCalcMac then either sends the body or compares the
 * result with the server's MAC, depending on calMacStep. A "00" reply deletes the order and resets
 * the stored attempt counter.
 */
package com.norvedex.trade;

import android.content.Context;
import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.AipSharedPreferences;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.core.model.OrderDao;
import com.norvedex.core.model.OrderInfo;
import com.norvedex.utils.ByteUtils;
import com.norvedex.utils.MposLibUtils;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOrderTrade extends ReaderSocketBase {
	private OrderDao orderDao = null;
	private OrderInfo orderInfo = null;
	/**
	 * Number of send attempts since the last accepted upload. It is kept in preferences as well.
	 */
	private int orderCount = 0;
	private Context context = null;
	private AIPReaderInterface aipReader;

	public SendOrderTrade(Context context) {
		sslSocketOperator = new SSLSocketOperator(
				AipGlobalParams.TRADEIP, AipGlobalParams.TRADEPORT, AipGlobalParams.cert, AipGlobalParams.certPassword,
				60000);
		sslSocketOperator.setSocketOperatorListener(this);
		this.context = context;

		aipReader = AIPReaderFactoryManager.getFactory("M35").getAIPReaderInstance();
	}

	public void startSend(OrderDao orderDao, int orderCount) {
		this.orderDao = orderDao;
		this.orderInfo = orderDao.getData();
		this.orderCount = orderCount;
		sslSocketOperator.connect();// 连接服务器
	}
	@Override
	protected void calculateMacToServer() {
		// TRACE is incremented before the JSON is built. getJSONString reads TRACE on each call,
		// so the MAC input and the sent body carry the same trace.
		AipGlobalParams.TRACE++;
		orderInfo = orderDao.getData();
		try{
			MessageDigest md=MessageDigest.getInstance("md5");
			byte[] md5 = md.digest(getJSONString().getBytes("UTF-8"));
			// MD5前后两半异或得到8字节MAC输入
			byte[] m = new byte[8];
			for(int i = 0; i < 8;i++)
			{
				// For example, m[0] is md5[0] XOR md5[8], and m[7] is md5[7] XOR md5[15].
				m[i] = (byte) (md5[i]^md5[i+8]);
			}
			log("md5:" + ByteUtils.byteArray2HexString(md5));
			log("明文:" + ByteUtils.byteArray2HexString(m));
			
			// The step is set before the reader call so that onCalcMac treats the result as the
			// outgoing MAC.
			calMacStep = CAL_MAC_OUT_DATA;
			aipReader.calculateMac(
					MposLibUtils.createCalculateMacParam((byte) 1, (byte) 0, m),
					new AIPReaderListeners.CalcMacListener() {
						
						@Override
						public void onCalcMacSucc(byte[] mac) {
							onCalcMac(mac);
						}
						
						@Override
						public void onError(int errCode, String errDesc) {
							onReaderSocketFailed(errDesc);
						}
					});
			
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "生成MD5异常", e);
			onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000002"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "getBytes(\"GBK\")异常", e);
			onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000001"));
		}
	}

	public String getJSONString() {
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(orderInfo.getJsonString());
			jObject.put("trace", AipGlobalParams.TRACE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}

	@Override
	protected void sendDataToServer() {
		// The counter is raised and saved before each send. Only an accepted reply resets it.
		orderCount++;
		AipSharedPreferences.getInstance(context).setOrderCount(orderCount);
		byte[] body = null;
		byte[] send = null;
		try {
			if(toServerMac != null)
			{
				log("MAC:"+StringUtil.bytesToHexString(toServerMac, toServerMac.length));
				byte[] macArr = toServerMac;
				// The body is the JSON bytes followed directly by the MAC bytes.
				byte[] jsonArr = getJSONString().getBytes("UTF-8");
				
				byte[] temp = new byte[jsonArr.length + macArr.length];
				System.arraycopy(jsonArr, 0, temp, 0, jsonArr.length);
				System.arraycopy(macArr, 0, temp, jsonArr.length, macArr.length);
				body = temp;
			}
			else 
			{
				log("MAC is NULL");
				body = getJSONString().getBytes("UTF-8");
			}
			
			log("send json: "+getJSONString().length()+" chars");
			
			// 两字节大端长度头
			byte[] bigLen = new byte[2];
			// For a 300-byte body the header is 0x01, 0x2C. Two bytes limit the body to 65535
			// bytes.
			bigLen[0] = (byte) ((body.length >> 8) & 0xFF);
			bigLen[1] = (byte) (body.length & 0xFF);
			send = new byte[body.length + 2];
			System.arraycopy(bigLen, 0, send, 0, bigLen.length);
			System.arraycopy(body, 0, send, 2, body.length);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "待发送的数据格式错误", e);
			onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000001"));
			return;
		}
		sslSocketOperator.send(send);
	}

	@Override
	public void onDataReceived(byte[] data) {
		Log.i(TAG, "接收数据成功");
		try {
			// 报文格式: 2字节长度 + JSON + 8字节MAC
			byte[] temp = new byte[data.length - 8 -2];
			fromServerMac = new byte[8];
			System.arraycopy(data, data.length - 8, fromServerMac, 0, fromServerMac.length);
			System.arraycopy(data, 2, temp, 0, temp.length);
			String recevData = new String(temp, "UTF-8");
			
			log("receive json: "+recevData.length()+" chars");
			
			String return_code = new JSONObject(recevData)
					.getString("return_code");// 服务器返回码
			recvTradeData = new JsonTradeData();
			recvTradeData.setReturn_code(return_code);// 解析服务器返回的数据结果
			
		
			if (mOnTradeProgressListener != null) {
				mOnTradeProgressListener.onTradeProgress("接收成功");
			}
			if (isNeedCalMac()) {
				// The MAC over the received JSON comes back through onCalcMac, where it is
				// compared with fromServerMac.
				calculateMacFromServer(temp);
			} else {
				onReaderSocketSuccess();
			}
		} catch (Exception e) {
			Log.e(TAG, "接收数据出错", e);
			onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000008"));
		}
	}
	@Override
	public void onCalcMac(byte[] mac) {
		// calMacStep decides whether this MAC is for the outgoing body or for checking the reply.
		switch(calMacStep)
		{
		case CAL_MAC_OUT_DATA:
			toServerMac = mac;
			sendDataToServer();
			break;
		case CAL_MAC_IN_DATA:
			if(Arrays.equals(mac, fromServerMac))
				onReaderSocketSuccess();
			else
				onReaderSocketFailed(TradeErrorCode.getErrorDesc("FF000009"));
			break;
		}
	}

	@Override
	protected void onReaderSocketFailed(String errorMsg) {
		// On failure only the flag is cleared, so the order and the attempt counter stay stored
		// for a later send.
		AipGlobalParams.isSendOrderInfo = false;
	}

	@Override
	protected void onReaderSocketSuccess() {
		AipGlobalParams.isSendOrderInfo = false;
		
		// Any other code leaves the order and the counter in place.
		if (recvTradeData.getReturn_code().equals("00")) {// 成功,删除已上送订单
			orderCount = 0;
			AipSharedPreferences.getInstance(context).setOrderCount(orderCount);
			orderDao.deleteData(orderInfo.getOrder_no());
		}
	}

	@Override
	protected boolean isNeedCalMac() {
		return true;
	}
}
