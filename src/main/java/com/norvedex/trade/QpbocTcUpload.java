/*
 * Sends a card transaction's TC bytes to the server as an upload request over the inherited
 * ReaderSocketBase connection. The constructor stores the trade data and card number, optional
 * setters add amount, member number and discount, and start fills the request in sendTcst before
 * calling connectServer. The inherited socket flow answers through onReaderSocketSuccess or
 * onReaderSocketFailed; each failure or success path clears AipGlobalParams.isTcUploading before
 * calling the listener, if one is set.
 */
package com.norvedex.trade;

import android.util.Log;

import com.norvedex.core.model.AipGlobalParams;
import com.norvedex.core.model.JsonTradeData;
import com.norvedex.utils.OrmliteDBHelper;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.util.StringUtil;

/**
 * 闪付TC通知
 *
 */
public class QpbocTcUpload extends ReaderSocketBase {

	private byte [] emvTc;
	private QpbocTcUploadListener listener;
	protected String tradeAmount;
	private String member_no;
	private OrmliteDBHelper dbHelper;
	
	public interface QpbocTcUploadListener{
		void onQpbocTcUploadSuccess(String respCode);
		void onQpbocTcUploadFailed(String errorInfo);
	}
	
	/**
	 * 构造方法
	 * @param aipReader
	 * @param sslSocketOperator
	 * @param tradeData
	 * @param pan
	 * @param tc
	 * @param listener
	 */
	public QpbocTcUpload(AIPReaderInterface aipReader,
			SSLSocketOperator sslSocketOperator,
			JsonTradeData tradeData,
			String pan, byte[] tc,
			QpbocTcUploadListener listener) {
		super(aipReader, sslSocketOperator);
		this.TAG = "QpbocTcUpload";
		this.recvTradeData = tradeData;
		this.recvTradeData.setPan(pan);
		this.emvTc = tc;
		this.listener = listener;
	}
	
	/**
	 * 开始
	 */
	public void start() {
		Log.d(TAG, "start send qpboc TC");
		sendTcst();
	}
	
	/**
	 * 设置交易金额
	 * @param Amount
	 */
	public void setTradeAmount(String Amount){
		this.tradeAmount = Amount;
		this.recvTradeData.setAmount(Amount);
	}
	
	/**
	 * 设置会员卡
	 * @param  member_no
	 */
	public void setMember_no(String member_no){
		this.member_no = member_no;
	}
	
	/**
	 * 会员卡立减信息保存
	 * @param disCount
	 */
	public void setDiscount(String disCount){
		// Writes to sendTradeData, which sendTcst later replaces with recvTradeData.
		sendTradeData.setAddi_amount(disCount);
	}
	
	/**
	 * 发送TC通知
	 */
	private void sendTcst() {
		recvTradeData.setOld_trace(AipGlobalParams.TRACE);
		recvTradeData.setEMVTCLen(emvTc.length);
		recvTradeData.setEMVTC(StringUtil.bytesToHexString(emvTc, emvTc.length));
		// Only the TC is sent; the other EMV data is emptied with length 0.
		recvTradeData.setEMVDataLen(0);
		recvTradeData.setEMVData(null);
		
		// From here sendTradeData and recvTradeData are the same object, so the fields set above
		// and below all go into the one request.
		sendTradeData = recvTradeData;
		sendTradeData.setTrans_type(AipGlobalParams.EMV_OFFLINE_UPLOAD);
		sendTradeData.setMember_no(member_no);
		sendTradeData.setTerm_ret_code("00");
		connectServer();
	}
	
	@Override
	protected void onReaderSocketFailed(String msg) {
		AipGlobalParams.isTcUploading = false;
		Log.e(TAG, "error: "+msg);
		if(listener != null)
			listener.onQpbocTcUploadFailed(msg);
	}

	@Override
	protected void onReaderSocketSuccess() {
		AipGlobalParams.isTcUploading = false;
		if(listener != null)
			listener.onQpbocTcUploadSuccess(recvTradeData.getReturn_code());
	}

	/**
	 * Same handling as onReaderSocketFailed, but reports errDesc and ignores errCode.
	 */
	public void onError(int errCode, String errDesc) {
		AipGlobalParams.isTcUploading = false;
		Log.e(TAG, "error: "+errDesc);
		if(listener != null)
			listener.onQpbocTcUploadFailed(errDesc);
	}

	/**
	 * 是否需要计算 mac
	 * @return
	 */
	@Override
	protected boolean isNeedCalMac() {
		return true;
	}

	/**
	 * 获取数据库
	 * @return
	 */
	public OrmliteDBHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * 设置数据库
	 * @param dbHelper
	 */
	public void setDbHelper(OrmliteDBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	

}
