/*
 * Sends a query built from a PAN, an entry mode and a business code set by the caller, and records
 * the server's reply, including the cardholder name. When the base flow delivers the POS
 * date-time, it is split into date and time fields and the server connection starts; a MAC is
 * reported as needed. Every server reply, approved or not, is recorded as a successful
 * communication before the base completion runs. Failures take a two-step path for IC cards.
 */
package com.norvedex.trade;

import android.content.Context;
import android.os.Handler;

import com.norvedex.core.model.ServerCode;
import com.norvedex.core.model.TradeResult;
import com.landicorp.mpos.allinpay.reader.AIPReaderFactoryManager;
import com.landicorp.mpos.allinpay.reader.AIPReaderInterface;
import com.landicorp.mpos.allinpay.reader.AIPReaderListeners;
import com.landicorp.mpos.allinpay.reader.model.AIPDeviceInfo;

public class SearchCardInfoTrade extends BaseTrade {

	private AIPReaderInterface aipReader;

	public SearchCardInfoTrade(String serverIP, int serverPort,
			String certificateId, String password, int tradeTimeout,
			AIPDeviceInfo tterminal, Context mContext, Handler handler) {
		super(serverIP, serverPort, certificateId, password, tradeTimeout,
				tterminal, mContext, handler);
		aipReader = AIPReaderFactoryManager.getFactory(tterminal.getName())
				.getAIPReaderInstance();
	}

	public void setPan(String pan) {
		sendTradeData.setPan(pan);
	}

	public void setEntryMode(String entryMode) {
		sendTradeData.setEntryMode(entryMode);
	}

	public void setBusinessCode(String business_code) {
		sendTradeData.setBusiness_code(business_code);
	}

	@Override
	public void onGetDateTime(String dateTime) {
		if (mOnTradeProgressListener != null)
			mOnTradeProgressListener.onTradeProgress("获取POS时间成功");
		// The first eight characters become the POS date and the rest the POS time. A string
		// shorter than eight characters throws StringIndexOutOfBoundsException.
		sendTradeData.setPos_date(dateTime.substring(0, 8));
		sendTradeData.setPos_time(dateTime.substring(8));
		// The connection starts only after both fields are set in the request.
		connectServer();
	}

	@Override
	protected boolean isNeedCalMac() {
		// 设置是否需要计算MAC
		return true;
	}

	/**
	 * 交易完成处理
	 */
	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		// Any return code, including a non-"00" one, is marked as a successful communication, with
		// its description from ServerCode. The transaction type comes from the reply, whereas the
		// failure path uses tradeType.
		tradeResult = new TradeResult();
		tradeResult.setHolder_name(recvTradeData.getHolder_name());
		tradeResult.setServerReturnCode(serverReturnCode);
		tradeResult.setTransactionType(recvTradeData.getTrans_type());
		serverCode = new ServerCode();
		String resDes = serverCode.getCodeDesc(serverReturnCode);
		tradeResult.setResultType(TradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
		tradeResult.setResultDescription(resDes);
		tradeResult.setFailedDescription(null);
		super.tradeCompleteProcess(serverReturnCode);
	}

	/**
	 * 交易失败处理
	 */
	@Override
	protected void tradeFailedProcess(String errorInfo) {
		// IC卡交易首次失败时先停止EMV流程
		if (!tradeException
				&& cardType == AIPReaderListeners.CardType.IC_CARD) {
			// On the first IC-card failure, the error is kept and EMV is stopped without
			// reporting. A later call with the flag set, or any non-IC failure, builds the failure
			// result.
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
			tradeResult.setTraceNumber(sendTradeData.getTrace());
			super.tradeFailedProcess(errorInfo);
		}
	}
}
