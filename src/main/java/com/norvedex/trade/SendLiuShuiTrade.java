/*
 * Reads the offline transaction records stored on the card reader one at a time and turns each one
 * into an upload request. It then sends them to the server in order, deleting each record from the
 * reader once the server accepts it. startReadFlow, or onOpenSucc after the device opens, asks for
 * the record count; onGetOfflineFlowNum and onReadOfflineFlow then chain reader callbacks to fill
 * the paired lists results and jsonTradeDatas. When reading ends, the caller's handler gets
 * message 1, and start begins the upload loop. Each "00" reply runs through tradeCompleteProcess,
 * a delete on the reader and onDeleteOfflineFlow, which either finishes or posts message 1 to
 * tradeHandler to send the entry at position.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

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
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 上送脱机流水交易 1、连接设备开始脱机读流水 2、读完流水，获取上送交易包列表
 * 3、依次循环连接服务器上送交易包，上送前先计算MAC 4、解析结果，成功则删除设备中流水， 直到列表中流水全部上送成功
 */
public class SendLiuShuiTrade extends ReaderSocketBase {

	private int count = 0; // 脱机流水数量
	private int position = 0;//已上送成功的流水数
	public List<JsonTradeData> jsonTradeDatas = null;
	/**
	 * 1-based index passed to readAOfflineFlow. Reading stops once it equals count.
	 */
	private int number = 1;//当前读取的流水序号
	private Handler handler = null;
	/**
	 * Running total of the record amounts read so far. packTCUploadData adds to it, and it is
	 * saved to preferences when reading ends.
	 */
	private Double amount = 0.0;

	protected QpbocTcUpload tcUpload;
	protected int timeout;
	private AipSharedPreferences aipSharedPreferences = null;
	private Message errorMsg = null;
	private String member_no;
	/**
	 * results and jsonTradeDatas hold the same record at the same index, so both must be cleared
	 * and filled together; sendTcst reads both with position.
	 */
	private List<MPosAIPQpbocReadFlowResult> results;// 保存上送流水列表
	private AIPReaderInterface aipReader = AIPReaderFactoryManager.getFactory(
			"M35").getAIPReaderInstance();
	protected Context context;

	protected AIPDeviceInfo deviceInfo;

	// 上送下一条流水
	Handler tradeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Sends the pair at the current position. This runs on the looper of the thread
				// that built this object, not on the reader's callback thread.
				sendTcst(results.get(position), jsonTradeDatas.get(position));
				break;
			default:
				break;
			}
		};

	};
	/**
	 * The caller's jsonTradeDatas list is used directly, so clearing and refilling it here changes
	 * the list the caller holds.
	 */
	public SendLiuShuiTrade(Handler handler,
			SSLSocketOperator sslSocketOperator, Context context,
			List<JsonTradeData> jsonTradeDatas, String member_no) {
		super(sslSocketOperator);
		this.context = context;
		this.handler = handler;
		this.member_no = member_no;
		this.jsonTradeDatas = jsonTradeDatas;
		results = new ArrayList<MPosAIPQpbocReadFlowResult>();
		deviceInfo = AipSharedPreferences.getInstance(context)
				.getDeviceInfo();
		sslSocketOperator.setSocketOperatorListener(this);

		aipSharedPreferences = AipSharedPreferences.getInstance(context);
	}

	/**
	 * Only opens the reader. Success goes to onOpenSucc, which then asks for the record count.
	 */
	public void openDevice() {

		aipReader.openDevice(context, deviceInfo, new AIPReaderListeners.OpenDeviceListener(){

			@Override
			public void openSucc() {
				onOpenSucc();
			}

			@Override
			public void openFail() {
				onOpenFail();
			}});
	}

	/**
	 * 开始读流水，设备未连接时先打开设备
	 */
	public void startReadFlow() {
		// Resetting first means a repeated call starts a fresh read instead of appending to the
		// lists from an earlier one.
		count = 0;
		position = 0;
		amount = 0.0;
		number = 1;
		jsonTradeDatas.clear();//清空流水记录
		results.clear();
		
		if (!aipReader.isConnected()) {
			Log.e(TAG, "isConnected=false");
			aipReader.openDevice(context, deviceInfo,
					new AIPReaderListeners.OpenDeviceListener() {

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
			Log.e(TAG, "isConnected=true");
			aipReader.getOfflineFlowNum(new AIPReaderListeners.GetOfflineFlowNumListener() {
				
				@Override
				public void onGetOfflineFlowNumSucc(int flowNum) {
					onGetOfflineFlowNum(flowNum);
				}
				
				@Override
				public void onError(int errCode, String errDesc) {
					SendLiuShuiTrade.this.onError(errCode, errDesc);
				}
			});
		}
	}

	/**
	 * 打开设备成功,连接成功
	 */
	public void onOpenSucc() {
		Log.e(TAG, "isConnected=true");
		aipReader.getOfflineFlowNum(new AIPReaderListeners.GetOfflineFlowNumListener() {
			
			@Override
			public void onGetOfflineFlowNumSucc(int flowNum) {
				onGetOfflineFlowNum(flowNum);
			}
			
			@Override
			public void onError(int errCode, String errDesc) {
				SendLiuShuiTrade.this.onError(errCode, errDesc);
			}
		});
	}

	/**
	 * 获取脱机流水条数
	 */
	public void onGetOfflineFlowNum(int flowNum) {
		Log.e(TAG, "count=" + flowNum);
		aipSharedPreferences.setCount(flowNum + "");//存的流水总数
		if (flowNum == 0) {
			Log.e(TAG, "暂无数据");
			aipSharedPreferences.setAmount("0");
			// Message 2 tells the caller there is nothing to upload. The stored count and amount
			// are both zero at this point.
			handler.sendEmptyMessage(2);
		} else {
			Log.e(TAG, "readAOfflineFlow");
			count = flowNum;
			aipReader.readAOfflineFlow(number, new AIPReaderListeners.ReadAOfflineFlowListener() {
				
				@Override
				public void onReadAOfflineFlowSucc(MPosAIPQpbocReadFlowResult result) {
					onReadOfflineFlow(result);
				}
				
				@Override
				public void onError(int errCode, String errDesc) {
					SendLiuShuiTrade.this.onError(errCode, errDesc);
				}
			});
		}
	}

	/**
	 * 读取脱机交易数据流,开始读某一条交易流水
	 * 
	 * @param result
	 */
	public void onReadOfflineFlow(MPosAIPQpbocReadFlowResult result) {

		results.add(result);

		JsonTradeData tcTrade = packTCUploadData(result);
		jsonTradeDatas.add(tcTrade);
		
		// With count 3: record 1 is read, number becomes 2, then 3; on the third callback number
		// equals count, so the amount is saved and message 1 is sent.
		if (number < count) {
			number = number + 1;
			aipReader.readAOfflineFlow(number, new AIPReaderListeners.ReadAOfflineFlowListener() {
				
				@Override
				public void onReadAOfflineFlowSucc(MPosAIPQpbocReadFlowResult nextResult) {
					onReadOfflineFlow(nextResult);
				}
				
				@Override
				public void onError(int errCode, String errDesc) {
					SendLiuShuiTrade.this.onError(errCode, errDesc);
				}
			});
		} else {
			aipSharedPreferences.setAmount(amount + "");
			handler.sendEmptyMessage(1);// 流水读取完成
		}

	}

	// 开始循环遍历交易列表
	public void start() {
		Log.d(TAG, "start send qpboc TC");
		position = 0;
		AipGlobalParams.isTradeProcess = true;
		// Expects reading to have finished with at least one record, since index 0 of both lists
		// is used.
		sendTcst(results.get(0), jsonTradeDatas.get(0));
	}

	private void sendTcst(MPosAIPQpbocReadFlowResult result,
			JsonTradeData tcTrade){
		sendTradeData = new JsonTradeData();
		// The upload carries the current global TRACE as its old trace.
		tcTrade.setOld_trace(AipGlobalParams.TRACE);
		tcTrade.setEMVTCLen(result.getFlowData().length);
		sslSocketOperator.setSocketOperatorListener(this);
		// EMVTCLen holds the byte count while EMVTC holds hex text, so 100 bytes of flow data give
		// a length of 100 and 200 hex characters.
		tcTrade.setEMVTC(StringUtil.bytesToHexString(
				result.getFlowData(), result.getFlowData().length));
		tcTrade.setEMVDataLen(0);
		tcTrade.setEMVData(null);
		sendTradeData = tcTrade;
		sendTradeData
				.setTrans_type(AipGlobalParams.EMV_OFFLINE_UPLOAD);
		sendTradeData.setMember_no(member_no);
		sendTradeData.setTerm_ret_code("00");
		// 首条流水先连接服务器，之后复用已有连接
		if(position == 0){
			connectServer();
		} else {
			super.onConnected();
		}
	}

	/**
	 * 打包qpboc TC，上送
	 */
	public JsonTradeData packTCUploadData(MPosAIPQpbocReadFlowResult result) {
		// Adding through BigDecimal built from strings avoids binary rounding. For example, a
		// total of 10.1 plus a record of 0.2 gives 10.3 rather than 10.299999999999999.
		BigDecimal flowAmount = new BigDecimal(
				CommUtil.recoverAmount(result.getAmount())); // 金额转换，加上小数点
		BigDecimal total = new BigDecimal(Double.toString(amount));
		amount = total.add(flowAmount).doubleValue();

		MPosAIPDeviceInfo mposDeviceInfo = AipSharedPreferences.getInstance(context).getMPosDeviceInfo();
		// Each request starts as a copy of the base class's current sendTradeData, so any fields
		// already set there carry into every record.
		JsonTradeData tcTrade = (JsonTradeData) sendTradeData.clone();
		tcTrade.setTrans_name("qpboc TC/SC上送");
		// 0000000001: qpboc TC上送；0000000002: qpboc SC上送
		tcTrade.setBusiness_code("0000000001");
		tcTrade.setEMVCardNo(result.getPanSerial());
		tcTrade.setPan(result.getPan());
		tcTrade.setAmount(result.getAmount());
		// Date and time only replace the copied values when the reader returned non-empty text.
		if (result.getDate() != null && !result.getDate().equals("")){
			tcTrade.setPos_date(CommUtil.formatYear(result.getDate()));
		}
		if (result.getTime() != null && !result.getTime().equals("")){
			tcTrade.setPos_time(result.getTime());
		}
		tcTrade.setPsam_no(mposDeviceInfo.getHardwareSN());
		return tcTrade;
	}

	@Override
	protected boolean isNeedCalMac() {
		// Returning true makes MAC handling part of every upload.
		return true;
	}

	/**
	 * 删除流水
	 */
	public void onDeleteOfflineFlow() {
		// position is incremented before the delete. With 3 records, equality holds after the
		// third accepted upload, which means every record read has been sent and removed.
		if (position == jsonTradeDatas.size()) {
			AipGlobalParams.isTradeProcess = false;
			sslSocketOperator.disconnect();
			aipSharedPreferences.setAmount("0");
			aipSharedPreferences.setCount("0");
			jsonTradeDatas.clear();
			// The reader answers on its own thread: the toast goes to tradeHandler's looper.
			tradeHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "上送成功", Toast.LENGTH_SHORT).show();
				}
			});
			handler.sendEmptyMessage(1);
		} else {
			// More records remain, so the next one is sent through tradeHandler rather than on the
			// reader's callback thread.
			tradeHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * 交易结束，关闭设备
	 */
	public void finishTrade() {
		log("finishTrade");
		// The close result is not acted on.
		aipReader.closeDevice(new AIPReaderListeners.CloseDeviceListener() {
			
			@Override
			public void closeSucc() {

			}
		});
	}

	/**
	 * 上送失败，重置状态并重新读取流水数
	 */
	@Override
	protected void onReaderSocketFailed(String errorMsg) {
		// All state is cleared and the count is read again from the reader. Records accepted
		// before the failure were already deleted, so the new read holds only the rest. Message 0
		// carries the error text to the caller.
		log(errorMsg);
		AipGlobalParams.isTradeProcess = false;
		jsonTradeDatas.clear();
		results.clear();
		amount = 0.0;
		position = 0;
		number = 1;
		aipSharedPreferences.setCount("0");
		aipSharedPreferences.setAmount("0");
		
		aipReader.getOfflineFlowNum(new AIPReaderListeners.GetOfflineFlowNumListener() {
			
			@Override
			public void onGetOfflineFlowNumSucc(int flowNum) {
				onGetOfflineFlowNum(flowNum);
			}
			
			@Override
			public void onError(int errCode, String errDesc) {
				SendLiuShuiTrade.this.onError(errCode, errDesc);
			}
		});
		
		Message msg = new Message();
		msg.what = 0;
		msg.obj = "上送失败：" + errorMsg;
		handler.sendMessage(msg);
	}

	@Override
	protected void onReaderSocketSuccess() {
		// recvTradeData was filled by the receive path before this success callback.
		tradeCompleteProcess(recvTradeData.getReturn_code());
	}

	/**
	 * 处理服务器返回码
	 * @param return_code
	 */
	protected void tradeCompleteProcess(String return_code) {
		if (return_code.equals("00")) {
			position += 1;
			// The oldest record (1) is deleted on every success; the next one then becomes record 1.
			aipReader.deleteAOfflineFlow(1, new AIPReaderListeners.DeleteAOfflineFlowListener() {
				
				@Override
				public void onDeleteAOfflineFlowSucc() {
					onDeleteOfflineFlow();
				}
				
				@Override
				public void onError(int errCode, String errDesc) {
					SendLiuShuiTrade.this.onError(errCode, errDesc);
				}
			});
		} else {
			// On a non-"00" code the loop stops and the connection closes; position and the lists
			// are left as they are.
			AipGlobalParams.isTradeProcess = false;
			sslSocketOperator.disconnect();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "上送失败：" + recvTradeData.getReturn_describe();
			handler.sendMessage(msg);
		}
	}
	
	/*
	 * 打开设备异常
	 */
	public void onOpenFail() {
		errorMsg = new Message();
		errorMsg.what = 0;
		errorMsg.obj = "连接设备失败，请检查设备是否开机";
		handler.sendMessage(errorMsg);
	}
	
	/*
	 * 读卡器出错，断开连接并重置状态
	 */
	public void onError(int code, String msg) {
		// Resets the same state as onReaderSocketFailed but does not read the records again. The
		// socket is disconnected only when one exists.
		Log.d(TAG, "" + code + msg);
		if(sslSocketOperator != null){
			sslSocketOperator.disconnect();
		}
		jsonTradeDatas.clear();
		results.clear();
		amount = 0.0;
		position = 0;
		number = 1;
		aipSharedPreferences.setCount("0");
		aipSharedPreferences.setAmount("0");
		errorMsg = new Message();
		errorMsg.what = 0;
		errorMsg.obj = "读卡器出错：" + msg + ",请稍候重试";
		handler.sendMessage(errorMsg);
	}
}
